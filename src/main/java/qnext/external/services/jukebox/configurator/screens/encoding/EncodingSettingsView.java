/*
 * Binds the encoding page's controls to the QualityPanel context. The QualityLow, QualityBest and
 * BackgroundEncoding properties are read as "true"/"false" strings, and matching state actions are
 * pushed to the skin frame. apply must run first: it fetches the dropdown from the component
 * register, caches its sorted item values and listens for selections. After that, selectValue can
 * snap any requested number onto an existing item. EncodingConfigurator reads getSelectedQualities
 * to decide whether the page may finish.
 */
package qnext.external.services.jukebox.configurator.screens.encoding;

import com.zalrelix.skin.FrameItem;
import com.zalrelix.skin.InstanceComboBox;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import qnext.external.services.common.gui.skin.SkinStateBase;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.common.media2.QualityLevel;
import qnext.external.services.jukebox.configurator.base.ConfigVisitor;
import qnext.external.services.jukebox.configurator.panels.MediaScanSettings;
import qnext.external.services.jukebox.configurator.panels.QualityKeys;
import qnext.external.services.jukebox.configurator.panels.QualityPanel;

public class EncodingSettingsView extends ConfigVisitor implements EncodingSettingsListener {
    /**
     * Ascending copy of the dropdown's item values, taken by buildComboBox. It stays null until
     * apply succeeds, and nearestValue's binary search depends on the ascending order.
     */
    private int[] sortedValues;

    /**
     * Last chosen value, written both by the dropdown's item listener and by setSelectedValue and
     * selectValue.
     */
    private int selectedValue;
    private InstanceComboBox qualityDropdown;

    private final MediaScanSettings settings = MediaScanSettings.getInstance();

    public EncodingSettingsView(SkinStateBase skin) {
        super(skin);
    }

    // toggles the quality option matching the given level
    public void setQualityOption(QualityLevel quality) {
        // Every property read and write goes through the context, which must be a QualityPanel for
        // these casts.
        QualityPanel qualityPanel = (QualityPanel) this.context;
        // Levels other than LOW and BEST change nothing. Any stored value other than exactly
        // "false" counts as on and is switched off.
        if (quality.equals(QualityLevel.LOW)) {
            if (this.context.getProperty2("QualityLow").equals("false")) {
                qualityPanel.setQualityLow(true);
            } else {
                qualityPanel.setQualityLow(false);
            }
        }
        if (quality.equals(QualityLevel.BEST)) {
            if (this.context.getProperty2("QualityBest").equals("false")) {
                qualityPanel.setQualityBest(true);
            } else {
                qualityPanel.setQualityBest(false);
            }
        }
    }

    public void setSelectedValue(int value) {
        this.selectedValue = value;
    }

    public void setBackgroundEncoding(boolean enable) {
        ((QualityPanel) this.context).setBackgroundEncoding(enable);
    }

    /**
     * LOW is listed before BEST. The list is empty when neither property reads exactly "true".
     */
    public List getSelectedQualities() {
        List list = new LinkedList();
        if (this.context.getProperty2("QualityLow").equals("true")) {
            list.add(QualityLevel.LOW);
        }
        if (this.context.getProperty2("QualityBest").equals("true")) {
            list.add(QualityLevel.BEST);
        }
        return list;
    }

    public int getSelectedValue() {
        return this.selectedValue;
    }

    public boolean isBackgroundEncoding() {
        return this.context.getProperty2("BackgroundEncoding").equals("true");
    }

    /**
     * Only switches an option on, never off, unlike setQualityOption. Levels other than LOW and
     * BEST are ignored. The page ticks the level's box, so that the box shows the property.
     */
    public void applyQuality(QualityLevel quality) {
        QualityPanel panel = (QualityPanel) this.context;
        if (quality.equals(QualityLevel.LOW)) {
            panel.setQualityLow(true);
        } else if (quality.equals(QualityLevel.BEST)) {
            panel.setQualityBest(true);
        }
        // This action runs for every level passed in, including ones the branches above ignore.
        // The key is built as selectQualityPrefix, the level's label, then "=true".
        this.api.getSkin().performStateAction(this.context.getSkinFrame(), QualityKeys.selectQualityPrefix + quality.getLabel() + "=" + true);
    }

    public void setBackgroundEncodingState(boolean inProgress) {
        // Only the skin state changes here. The panel's BackgroundEncoding property is left alone,
        // unlike setBackgroundEncoding.
        this.api.getSkin().performStateAction(this.context.getSkinFrame(), QualityKeys.inProgressKey + "=" + inProgress);
    }

    public void selectValue(int value) {
        // Needs apply to have set qualityDropdown first. The dropdown shows the snapped item, but
        // the raw value is stored afterwards. That stored value replaces anything the item
        // listener recorded during this change.
        this.qualityDropdown.setFrameItemSelected(nearestValue(value));
        setSelectedValue(value);
    }

    public void resetQuality() {
        // The skin's clear action is sent first, then the three panel properties are set to false.
        this.api.getSkin().performStateAction(this.context.getSkinFrame(), QualityKeys.clearKey + "=" + true);
        ((QualityPanel) this.context).setQualityLow(false);
        ((QualityPanel) this.context).setQualityBest(false);
        ((QualityPanel) this.context).setBackgroundEncoding(false);
    }

    @Override
    public void apply(Hashtable componentRegister) {
        try {
            // A missing key yields null. buildComboBox then throws on the null dropdown, and that
            // exception is caught below just like a failed cast, leaving modified false.
            this.qualityDropdown = (InstanceComboBox) componentRegister.get(this.settings.scanIntervalKey);
            buildComboBox();
            this.modified = true;
        } catch (Exception badCast) {
            this.modified = false;
            DebugLog.logThrowableAt(badCast, DebugLog.ErrorLevel.WARN);
        }
    }

    private void buildComboBox() {
        // The values are a snapshot taken at apply time. Items added to the dropdown later are not
        // in sortedValues, so nearestValue never picks them.
        this.sortedValues = new int[this.qualityDropdown.getItemCount()];
        for (int index = 0; index < this.qualityDropdown.getItemCount(); index++) {
            this.sortedValues[index] = ((FrameItem) this.qualityDropdown.getItemAt(index)).getValue();
        }
        Arrays.sort(this.sortedValues);
        this.qualityDropdown.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent selection) {
                // 1 is ItemEvent.SELECTED, so deselection events are ignored. Switching items
                // records only the newly chosen one.
                if (selection.getStateChange() == 1) {
                    EncodingSettingsView.this.selectedValue = ((FrameItem) selection.getItem()).getValue();
                }
            }
        });
    }

    // picks the smallest combo box value not below the requested one
    private final int nearestValue(int value) {
        int nearest = value;
        if (null != this.sortedValues && this.sortedValues.length > 0) {
            // binarySearch returns -(insertion point) - 1 on a miss, and this line turns it back
            // into the insertion point. With values {5, 10, 30}: asking for 12 gives -3, so index
            // 2 and the result is 30. Asking for 10 hits index 1 exactly and returns 10.
            int index = Arrays.binarySearch(this.sortedValues, value);
            if (index < 0) {
                index = -(index + 1);
            }
            // Requests above every item are clamped to the largest one. Asking for 40 in {5, 10,
            // 30} gives index 3, which becomes 2, so the result is 30.
            if (index >= this.sortedValues.length) {
                index = this.sortedValues.length - 1;
            }
            nearest = this.sortedValues[index];
        } else {
            // Without cached values the requested number is returned unchanged.
            DebugLog.log("Combo box is not initialized properly!", DebugLog.ErrorLevel.WARN, true);
        }
        return nearest;
    }
}
