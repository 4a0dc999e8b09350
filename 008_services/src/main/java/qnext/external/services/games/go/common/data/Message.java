package qnext.external.services.games.go.common.data;

// SKELETON
public class Message {
}
