package qnext.external.services.qnextmypc.wwwroot.applet;

// SKELETON
public class ChatPanel {
}
