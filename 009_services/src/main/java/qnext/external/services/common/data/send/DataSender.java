package qnext.external.services.common.data.send;

// SKELETON
public class DataSender {
}
