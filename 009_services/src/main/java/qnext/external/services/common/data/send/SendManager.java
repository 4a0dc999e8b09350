package qnext.external.services.common.data.send;

/**
 * The owner of the listeners that fill container nodes on the sending side: a container keeps a
 * listener only when it is a member class of this class (see NodeContainer.onDataEvent).
 */
public class SendManager {
}
