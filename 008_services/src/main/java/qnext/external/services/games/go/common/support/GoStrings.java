package qnext.external.services.games.go.common.support;

// SKELETON
public class GoStrings {
}
