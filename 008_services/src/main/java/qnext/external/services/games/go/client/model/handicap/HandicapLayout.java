package qnext.external.services.games.go.client.model.handicap;

// SKELETON
public class HandicapLayout {
}
