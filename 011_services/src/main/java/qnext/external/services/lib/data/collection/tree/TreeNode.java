package qnext.external.services.lib.data.collection.tree;

// SKELETON
public class TreeNode {
}
