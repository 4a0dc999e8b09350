/*
 * Configuration container variant whose pages are SeparatedPanel instances, which ignore separator
 * calls and collapse only the info label. Both constructors pass their arguments straight to
 * ConfigurationContainer, one with a Copyable container and one without.
 */
package qnext.external.services.common.gui.configuration.separated;

import qnext.external.services.common.ServiceBase;
import qnext.external.services.common.gui.configuration.ConfigurationContainer;
import qnext.external.services.common.gui.configuration.WizardFrame;
import qnext.external.services.common.gui.configuration.panel.ConfigurationPanel;
import qnext.external.services.common.gui.configuration.tree.ConfigTreeModel;
import qnext.external.services.common.gui.skinsupport.Copyable;
import qnext.services.api.SkinAPI;
import qnext.wizard.newzone.CreateWizard;

/**
 *This class provide separated wrappering of configuration panels.
 *
 */
public class SeparatedContainer extends ConfigurationContainer {

    public SeparatedContainer(WizardFrame window, CreateWizard wizard, ConfigTreeModel configModel, Copyable container,
            int mode, SkinAPI skinAPI, ServiceBase parentService) {
        super(window, wizard, configModel, container, mode, skinAPI, parentService);
    }

    public SeparatedContainer(WizardFrame window, CreateWizard wizard, ConfigTreeModel configModel, int mode,
            SkinAPI skinAPI, ServiceBase parentService) {
        super(window, wizard, configModel, mode, skinAPI, parentService);
    }

    /**
     * The only override; the SeparatedPanel it returns is what sets this layout apart from the
     * base container.
     */
    protected ConfigurationPanel createContainerPanel() {
        return new SeparatedPanel();
    }

}
