/*
 * Wires together the file-sharing client: a ClientLogic controller, a network transmitter, a GUI
 * panel and a TransferManager. It loads and saves their state as a ClientConfiguration through the
 * client API. The full constructor builds these parts in order: the controller gets the
 * transmitter, the panel gets the controller's command handler, and the transfer manager is built
 * from the panel's browser and then handed back to the panel, the browser and the controller. When
 * a peer becomes available, the configuration is loaded and given to the panel on the GUI thread.
 * ConfigApplier, passed to the panel, restores GUI state and transfers from the current
 * configuration when apply is called. dispose writes GUI state and transfers back into the
 * configuration, stores it and releases every part.
 */
package qnext.external.services.file.client;

import qnext.client.user.PeerServiceDescriptor;
import qnext.external.services.util.log.Logger;
import qnext.external.services.common.gui.skin.SkinThreads;
import qnext.external.services.common.configuration.RemotePeer;
import qnext.external.services.file.client.gui.FileShareClientPanel;
import qnext.external.services.file.client.gui.TransferController;
import qnext.external.services.file.client.logic.ClientLogic;
import qnext.external.services.file.client.logic.TransferManager;
import qnext.external.services.file.common.context.ServiceContext;
import qnext.external.services.file.common.net.NetTransmitter;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.external.services.lib.serial.codec.ObjectCodec;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;

public class FileClientService extends RemotePeer {
    private FileShareClientPanel gui;
    TransferManager transferLogic;
    private ClientLogic controller;
    private NetTransmitter transmitter;
    /**
     * The shared instance that isAvailable replaces with the loaded configuration, that
     * saveConfiguration writes and that ConfigApplier reads.
     */
    private ClientConfiguration configuration = null;

    private PeerServiceDescriptor serviceDescriptor;

    /**
     * Always true here, so configurations are stored as XML strings; the byte[] branch in
     * saveConfiguration pairs with the byte[] branch in loadConfiguration.
     */
    private boolean saveAsXml = true;
    /**
     * Created in a field initializer, so it already exists when either constructor passes it to
     * the panel.
     */
    private ConfigApplier applier = new ConfigApplier();

    /**
     * Constructs a FileClientService with no client API and no remote peer.
     */
    public FileClientService(ServiceContext context ) {
        // With no client API, transferLogic and transmitter stay null. dispose checks both.
        super(null, null);
        controller = new ClientLogic();
        configuration = new ClientConfiguration();
        gui = new FileShareClientPanel(context, applier, controller.getCommandHandler(), null);
        serviceDescriptor = null;
    }

    /**
     * Constructs a FileClientService object based on parameters passed.
     * 
     * @param clientApi the client API
     * @param objectListener the broadcast node used for transfers
     * @param clientListener receives the data of the transfers
     * @param context the service context
     * @param serviceDescriptor the descriptor under which the configuration is stored
     */
    public FileClientService(ClientAPI clientApi, BroadcastNode objectListener, ClientListener clientListener, ServiceContext context, PeerServiceDescriptor serviceDescriptor) {
        super(clientApi, objectListener);

        this.serviceDescriptor = serviceDescriptor;

        controller = new ClientLogic();

        // The transmitter sends through the broadcast node given to super and passes received data
        // to clientListener.
        transmitter = new NetTransmitter(getObjectListener());
        transmitter.setClient(clientListener);

        int communicationThread = getRemoteThreadId();
        controller.setSender(transmitter);

        String title = null;
        // The zone name becomes the title only when the remote and current thread ids match;
        // otherwise the panel gets null.
        if (getRemoteThreadId() == getCurrentThreadId()) {
            title = getZoneName();
        }

        gui = new FileShareClientPanel(context, applier, controller.getCommandHandler(), title);
        TransferController transferControl = gui.getFileBrowser();

        // The transfer manager needs the browser obtained from the panel, so the panel must exist
        // first; the manager is then set back on the panel and the browser.
        transferLogic = new TransferManager(communicationThread, clientApi, transmitter, transferControl, gui, controller.getPermissions());
        gui.setLogic(transferLogic);
        transferControl.setLogic(transferLogic.getTransferQueue(), transferLogic);
        // Runs last, once the client panel, the GUI and the transfer manager all exist.
        controller.setup(gui.getClient(), gui, transferLogic);
    }

    /**
     * A peer is available now. Loads the configuration and starts the session in the GUI thread.
     */
    @Override
    public boolean isAvailable() {
        // Loading and session start are handed to the GUI thread through SkinThreads; this method
        // itself returns true in every case.
        SkinThreads.runInGui(new Runnable() {

            @Override
            public void run() {
                configuration = loadConfiguration();
                gui.setConfiguration(configuration);
                gui.startSession();
            }
        });

        return true;
    }

    /**
     * Terminate this client.
     */
    @Override
    public void dispose() {
        gui.stopClient();
        // Only a service built with a client API has somewhere to store the configuration, so
        // saving is skipped without one.
        if (commonApi != null) {
            saveConfiguration();
        }

        if (null != transferLogic) {
            transferLogic.dispose();
        }
        if (null != controller) {
            controller.dispose();
        }

        if (null != transmitter) {
            transmitter.dispose(); 
        }
        CollectionUtil.dispose(gui);
        super.dispose();
    }

    /**
     * Loads configuration.
     * 
     * @return the configuration object.
     */
    private ClientConfiguration loadConfiguration() {
        ClientConfiguration configuration = null;
        
        try {
            if (commonApi != null) {
                // A String is parsed as XML and a byte[] is decoded as a serialized object; any
                // other type, or a failure, falls back to an empty configuration below.
                if (commonApi instanceof ClientAPI) {
                    Object rawData = ((ClientAPI) commonApi).getInstanceData(serviceDescriptor);
                    if (rawData instanceof String) {    // XML
                        String rawConfigXml = (String) ((ClientAPI) commonApi).getInstanceData(serviceDescriptor);
                        configuration = new ClientConfiguration(rawConfigXml);
                    } else if (rawData instanceof byte[]) {
                        byte[] rawConfigBA = (byte[]) (byte[]) ((ClientAPI) commonApi).getInstanceData(serviceDescriptor);
                        if (rawConfigBA != null) {
                            configuration = (ClientConfiguration) ObjectCodec.decode(rawConfigBA);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including a ClassCastException from the decoded object, is logged and
            // replaced by the default configuration.
            Logger.log(e, Logger.LogLevel.WARNING);    // cannot get raw data
        }
        if (configuration == null) {
            configuration = new ClientConfiguration();
        }

        return configuration;
    }
    /**
     * Saves the client's configuration through the client API.
     */
    private void saveConfiguration() {
        if (null != configuration) {
            // GUI state and transfers are written into the configuration first, so the serialized
            // text includes them.
            gui.saveGuiState(configuration);        
            transferLogic.saveTransfers(configuration);
            // save configuration
            if (saveAsXml) {
                String rawConfigXml = configuration.save();                
                if (null != rawConfigXml) {
                    ((ClientAPI) commonApi).setInstanceData(serviceDescriptor, rawConfigXml);
                } else {
                    Logger.log("Client config xml is null", Logger.LogLevel.ERROR, false);
                }
            } else {
                if (commonApi != null) {
                    if (commonApi instanceof ClientAPI) {
                        // The object codec's output replaces the XML form only when saveAsXml is
                        // false.
                        byte[] rawConfigBA = ObjectCodec.encode(configuration);
                        ((ClientAPI) commonApi).setInstanceData(serviceDescriptor, rawConfigBA);
                    }
                }
            }
        } else {
            Logger.log("Client Config is null", Logger.LogLevel.ERROR, false);
        }
    }

    public FileShareClientPanel getGui() {
    	return gui;
    }
    
    public ClientLogic getController() {
    	return controller;
    }
    
    /**
     * Reads the configuration field at call time, so it applies whichever configuration
     * isAvailable loaded last.
     */
    class  ConfigApplier implements ConfigListener {

        public void apply() {
            // GUI state is prepared before the transfers are restored from the same configuration.
            gui.prepareState(configuration);
            transferLogic.restoreTransfers(configuration);
        }
    }
}
