package qnext.external.services.ui.swing.service;

// SKELETON
public class ServiceContext {
}
