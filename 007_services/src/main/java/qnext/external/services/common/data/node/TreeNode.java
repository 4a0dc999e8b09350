package qnext.external.services.common.data.node;

// SKELETON
public class TreeNode {
}
