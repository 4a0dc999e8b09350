/*
 * Configuration container variant whose pages are NoSubtitlePanel instances, which drop setTitle
 * and setSeparatorVisible calls; in mode 2 the page header is instead written as the title of the
 * window frame's skin content pane.
 */
package qnext.external.services.common.gui.configuration.nosubtitle;

import qnext.external.services.common.ServiceBase;
import qnext.external.services.common.gui.configuration.ConfigurationContainer;
import qnext.external.services.common.gui.configuration.ConfigurationPage;
import qnext.external.services.common.gui.configuration.WizardFrame;
import qnext.external.services.common.gui.configuration.panel.ConfigurationPanel;
import qnext.external.services.common.gui.configuration.tree.ConfigTreeModel;
import qnext.external.services.common.gui.skinsupport.Copyable;
import qnext.services.api.SkinAPI;
import qnext.wizard.newzone.CreateWizard;

/**
 *This class provide plain wrappering configuration panels (subtitle line
 *is removed - title panel is the tree node caption now).
 *
 */
public class NoSubtitleContainer extends ConfigurationContainer {

    public NoSubtitleContainer(WizardFrame window, CreateWizard wizard, ConfigTreeModel configModel,
            Copyable container, int mode, SkinAPI skinAPI, ServiceBase parentService) {
        super(window, wizard, configModel, container, mode, skinAPI, parentService);
    }

    protected ConfigurationPanel createContainerPanel() {
        return new NoSubtitlePanel();
    }

    /**
     * The base header update runs first, so mode 2 only adds the frame title on top of it; other
     * modes keep the base behaviour unchanged.
     */
    protected void updateHeader(ConfigurationPage panel) {
        super.updateHeader(panel);
        if (2 == mode) {
            containerWindow.getFrame().getSkinContentPane().setTitle(panel.getHeader());
        }
    }
}
