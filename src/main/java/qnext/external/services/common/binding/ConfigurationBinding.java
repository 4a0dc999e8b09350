/*
 * Moves configuration values between a holder's stored strings and Java objects, using the
 * serialize and deserialize methods a subclass supplies. Up to three values are kept, each with
 * its own TypeDescriptor. The primary value travels through getServerData/setServerData, the
 * server value through getData/setData, and the secondary value through getSettings/setSettings.
 * Which of them a pull or push touches depends on the holder's runtime type, as chosen in pullAll
 * and pushAll. A value whose descriptor is null is skipped entirely, so the constructor used
 * decides which values are live.
 */
package qnext.external.services.common.binding;

import qnext.client.implement.PeerClient;
import qnext.client.implement.PeerConfiguration;
import qnext.client.implement.PeerService;
import qnext.external.services.common.configuration.AbstractConfigurationModule;
import qnext.services.DefaultLiveZoneExtension;
import qnext.wizard.newzone.CreateWizard;

/**
 * The Binding provides an adapter between stored data strings and Java objects.
 */
public abstract class ConfigurationBinding {

    /**
     * Every constructor passes its holder to the private constructor, which casts it to
     * DataHolder; a holder that doesn't implement DataHolder fails there with ClassCastException.
     */
    private DataHolder holder;

    private TypeDescriptor primaryDescriptor;
    private TypeDescriptor serverDescriptor;
    private TypeDescriptor secondaryDescriptor;

    private Object primaryValue;
    private Object serverValue;
    private Object secondaryValue;

    protected java.io.PrintStream out;

    /**
     * For a PeerClient the first descriptor fills the server slot and the second fills the
     * secondary slot. The primary descriptor stays null, so pushPrimary and pullPrimary return at
     * once.
     */
    public ConfigurationBinding(PeerClient client,
                                TypeDescriptor primaryDescriptor,
                                TypeDescriptor secondaryDescriptor) {
        this(client);
        this.serverDescriptor = primaryDescriptor;
        this.secondaryDescriptor = secondaryDescriptor;
    }

    /**
     * For PeerService, PeerConfiguration and CreateWizard holders the server and primary slots are
     * set, and the secondary slot stays null.
     */
    public ConfigurationBinding(PeerService definition,
                                TypeDescriptor serverDescriptor,
                                TypeDescriptor primaryDescriptor) {
        this(definition);
        this.serverDescriptor = serverDescriptor;
        this.primaryDescriptor = primaryDescriptor;
    }

    public ConfigurationBinding(PeerConfiguration definition,
                                TypeDescriptor serverDescriptor,
                                TypeDescriptor primaryDescriptor) {
        this(definition);
        this.serverDescriptor = serverDescriptor;
        this.primaryDescriptor = primaryDescriptor;
    }

    public ConfigurationBinding(CreateWizard wizard,
                                TypeDescriptor serverDescriptor,
                                TypeDescriptor primaryDescriptor) {
        this(wizard);
        this.serverDescriptor = serverDescriptor;
        this.primaryDescriptor = primaryDescriptor;
    }

    /**
     * A live-zone extension gets only a server slot.
     */
    public ConfigurationBinding(DefaultLiveZoneExtension extension,
                                TypeDescriptor liveZoneMessageDescriptor) {
        this(extension);
        this.serverDescriptor = liveZoneMessageDescriptor;
    }

    private ConfigurationBinding(Object holder) {
        this.holder = (DataHolder) holder;
    }
    
    protected Object getHolder() {
        return holder;
    }

    public abstract String serialize(Object obj, TypeDescriptor descriptor);

    public abstract Object deserialize(String text, TypeDescriptor descriptor);

    protected void pushPrimary() {
        if (null == primaryDescriptor) {
            return;
        }
        
        String text = serialize(primaryValue, primaryDescriptor);

        // Only PeerConfiguration and CreateWizard holders take the primary text. For any other
        // holder the value is still serialized, but the text is dropped.
        if (holder instanceof PeerConfiguration ||
            holder instanceof CreateWizard) {

            holder.setServerData(text);
        }
    }

    protected void pullPrimary() {
        if (null == primaryDescriptor) {
            return;
        }

        // For a holder outside this list, text stays null and deserialize receives null. The value
        // is then replaced by whatever the subclass returns for missing input; XmlBinding returns
        // null.
        String text = null;
        if (holder instanceof PeerConfiguration ||
            holder instanceof CreateWizard ||
            holder instanceof PeerService) {

            text = holder.getServerData();
        }

        this.primaryValue = deserialize(text, primaryDescriptor);
    }

    public Object getPrimaryValue() {
        return primaryValue;
    }

    public void setPrimaryValue(Object primaryValue) {
        this.primaryValue = primaryValue;
    }

    protected void pushSecondary() {
        if (null == secondaryDescriptor) {
            return;
        }

        String text = serialize(secondaryValue, secondaryDescriptor);

        // Only a PeerClient receives settings text.
        if (holder instanceof PeerClient) {
            holder.setSettings(text);
        }
    }

    protected void pullSecondary() {
        if (null == secondaryDescriptor) {
            return;
        }

        String text = null;
        if (holder instanceof PeerClient) {
            text = holder.getSettings();
        }

        this.secondaryValue = deserialize(text, secondaryDescriptor);
    }

    public Object getSecondaryValue() {
        return secondaryValue;
    }

    public void setSecondaryValue(Object secondaryValue) {
        this.secondaryValue = secondaryValue;
    }
    
    protected void pushServer() {
        if (null == serverDescriptor) {
            return;
        }

        String messageData = serialize(serverValue, serverDescriptor);

        // A PeerService holder is not written here, even though pullServer reads from one.
        if (holder instanceof PeerConfiguration ||
            holder instanceof CreateWizard ||
            holder instanceof DefaultLiveZoneExtension) {

            holder.setData(messageData);
        }
    }

    protected void pullServer() {
        if (null == serverDescriptor) {
            return;
        }

        String text = null;
        if (holder instanceof PeerClient ||
            holder instanceof PeerConfiguration ||
            holder instanceof CreateWizard ||
            holder instanceof PeerService ||
            holder instanceof DefaultLiveZoneExtension) {

            text = holder.getData();
        }

        this.serverValue = deserialize(text, serverDescriptor);
    }

    public Object getServerValue() {
        return serverValue;
    }

    public void setServerValue(Object serverValue) {
        this.serverValue = serverValue;
    }

    /**
     * Each holder type pulls only the slots it supports. For example, a PeerService holder gets
     * pullPrimary and then pullServer, while a PeerClient gets pullServer and then pullSecondary.
     * A holder matching none of the listed types is left untouched.
     */
    public void pullAll() {
        if (holder instanceof PeerClient) {
            pullServer();
            pullSecondary();
        }
        else if (holder instanceof PeerConfiguration ||
                 holder instanceof CreateWizard ||
                 holder instanceof PeerService) {

            pullPrimary();
            pullServer();
        }
        else if (holder instanceof DefaultLiveZoneExtension) {
            pullServer();
        }
    }

    /**
     * Pushes cover fewer holders than pulls. A PeerClient writes only settings, and a PeerService
     * matches no branch and writes nothing. For configuration holders that are
     * AbstractConfigurationModule instances, onSave runs before anything is serialized.
     */
    public void pushAll() {
        if (holder instanceof PeerClient) {
            pushSecondary();
        }
        else if (holder instanceof PeerConfiguration ||
                 holder instanceof CreateWizard) {
            
            if (holder instanceof AbstractConfigurationModule) {
                ((AbstractConfigurationModule) holder).onSave();
            }
            
            pushPrimary();
            pushServer();
        }
        else if (holder instanceof DefaultLiveZoneExtension) {
            pushServer();
        }
    }

} // class ConfigurationBinding
