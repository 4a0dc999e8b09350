/*
 * Client-side variant of the zone configuration: it reports the CLIENT protocol type and blanks
 * any stored default channel before its properties are written to XML. When built from another
 * configuration it reuses that object's property store, so the store keeps the protocol type it
 * was first given.
 */
package qnext.external.services.irc.qnext.gui.qnext.common;

import org.w3c.dom.Element;

import qnext.external.services.irc.qnext.core.properties.ProtocolTypes;

public class KIRCClientConfiguration extends KIRCZoneConfiguration {
    /**
     * The base no-argument constructor calls this while building the property store, so the store
     * gets CLIENT.
     */
    @Override
    protected ProtocolTypes.Type  getProtocolType()               { return ProtocolTypes.Type.CLIENT; }

    public KIRCClientConfiguration() {
        super();
    }
    
    // create a client configuration sharing the settings of another KIRCZoneConfiguration object
    public KIRCClientConfiguration(KIRCZoneConfiguration other) {
        // Only this copy constructor shares the other object's property store, so setProtocolType
        // is not called again and the store keeps the other's protocol type.
        super(other);
    }

    private void clearDefaultChannel() {
        // The property is set only when it already holds text, so a missing or empty value is left
        // as it is.
        String defChannel = getProperties().getProperty("defaultchannel");
        if (defChannel != null && defChannel.length() > 0)
            getProperties().setProperty("defaultchannel", "");
    }

    @Override
    public void writeToElement(Element element) {
        // Blanking first keeps a client configuration from persisting a default channel; the blank
        // value also stays in the live properties after writing.
        clearDefaultChannel();
        super.writeToElement(element);
    }
}
