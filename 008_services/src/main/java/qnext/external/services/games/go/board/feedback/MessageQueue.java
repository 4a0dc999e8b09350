package qnext.external.services.games.go.board.feedback;

// SKELETON
public class MessageQueue {
}
