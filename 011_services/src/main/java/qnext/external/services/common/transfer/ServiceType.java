package qnext.external.services.common.transfer;

// SKELETON
public class ServiceType {
}
