/*
 * Wizard screen for choosing encoding quality. It pairs a QualityPanel model with an
 * EncodingSettingsView over that model and a JukeboxActionHandler renderer. Its result check
 * refuses to continue until at least one quality level is ticked. It reports itself as the last
 * panel.
 */
package qnext.external.services.jukebox.configurator.screens.encoding;

import qnext.external.services.common.gui.skin.SkinApplicationCallback;
import qnext.external.services.common.gui.wizard.ConfigurationException;
import qnext.external.services.jukebox.common.skin.locale.KJBSkinLocale;
import qnext.external.services.jukebox.configurator.base.ConfigPanel;
import qnext.external.services.jukebox.configurator.base.ConfigScreen;
import qnext.external.services.jukebox.configurator.base.ConfigVisitor;
import qnext.external.services.jukebox.configurator.panels.JukeboxActionHandler;
import qnext.external.services.jukebox.configurator.panels.QualityPanel;
import qnext.services.api.SkinAPI;

public class EncodingConfigurator extends ConfigScreen {
    public EncodingConfigurator(SkinAPI api) {
        super(api);
    }

    @Override
    protected ConfigPanel createPanel() {
        return new QualityPanel();
    }

    @Override
    protected ConfigVisitor createVisitor() {
        // The view wraps panelModel, the QualityPanel whose properties it reads. getResult casts
        // configVisitor back to EncodingSettingsView, so the two must stay in step.
        return new EncodingSettingsView(this.panelModel);
    }

    @Override
    protected SkinApplicationCallback createRenderer() {
        return new JukeboxActionHandler();
    }

    public ConfigVisitor getVisitor() {
        return this.configVisitor;
    }

    @Override
    public int getResult() throws ConfigurationException {
        // getSelectedQualities counts only properties that read exactly "true". With neither LOW
        // nor BEST ticked the list is empty, and the user gets the skin's localized error text
        // instead of a result.
        if (0 == ((EncodingSettingsView) this.configVisitor).getSelectedQualities().size()) {
            throw new ConfigurationException(KJBSkinLocale.getString(skinApi.getSkin(), KJBSkinLocale.propTextErrorId));
        }
        return 50;
    }

    @Override
    public boolean isLastPanel() {
        return true;
    }
}
