/*
 * Skinned form view for the ignore dialog that binds three lists, eight checkboxes and two text
 * fields from IgnoreDialogSkin and exposes them through getters. bindComponents must run before
 * the getters or appendTitle are used, because it fills every field and records the base title;
 * until then all of them are null. Titles set through setTitle or appendTitle are shortened by
 * StringUtils before getTitle returns them.
 */
package qnext.external.services.irc.qnext.gui.qnext.ignore2;

import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceList;
import com.zalrelix.skin.InstanceTextField;

import qnext.external.services.common.gui.form.base.FormView;
import qnext.external.services.common.gui.skin.SkinDefinition;
import qnext.external.services.lib.external.util.text.StringUtils;

public class IgnoreDialogView extends FormView {
    private InstanceList ignoredUsersList;
    private InstanceList ignoredChannelsList;
    private InstanceList ignoreTypesList;

    private InstanceCheckBox ignoreAllCheckBox;
    private InstanceCheckBox ignoreQueryCheckBox;
    private InstanceCheckBox ignoreNoticeCheckBox;
    private InstanceCheckBox ignoreActionCheckBox;
    private InstanceCheckBox ignoreCtcpCheckBox;
    private InstanceCheckBox ignoreInviteCheckBox;
    private InstanceCheckBox ignoreWallopsCheckBox;
    private InstanceCheckBox ignoreChannelCheckBox;

    private InstanceTextField ignoreMaskField;
    private InstanceTextField ignoreReasonField;

    /**
     * Captured once at bind time; appendTitle always builds on it, so repeated appends replace the
     * suffix instead of stacking.
     */
    private String baseTitle;
    private String title;

    private static final int MAX_TITLE_LENGTH = 40;

    /**
     * Returns this view's own field, not the superclass title, so it reflects the last setTitle or
     * appendTitle, or the bound title if neither was called.
     */
    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String s) {
        // Every title set through here or appendTitle passes through StringUtils.truncate with the
        // MAX_TITLE_LENGTH limit of 40.
        title = StringUtils.truncateWithEllipsis(s, MAX_TITLE_LENGTH, 4);
    }

    public void appendTitle(String s) {
        // For example, base "Ignore" and "#java" give "Ignore #java" before truncation; before
        // bindComponents the base is null and the result starts with "null".
        setTitle(baseTitle + ' ' + s);
    }

    @Override
    protected SkinDefinition getSkinLook() {
        return IgnoreDialogSkin.getInstance();
    }

    @Override
    protected void bindComponents() {
        super.bindComponents();

        // Read after super.bindComponents, so both fields start from whatever title the superclass
        // holds once its own binding has run.
        baseTitle = super.getTitle();
        title = super.getTitle();
        // The cast assumes the bound definition is the IgnoreDialogSkin that getSkinLook returns;
        // each findComponent result is cast to its field's widget type, so a mismatched skin entry
        // fails with ClassCastException.
        IgnoreDialogSkin skinLook = (IgnoreDialogSkin) getSkinDefinition();

        ignoredUsersList = (InstanceList) findComponent(skinLook.usersList);
        ignoredChannelsList = (InstanceList) findComponent(skinLook.channelsList);
        ignoreTypesList = (InstanceList) findComponent(skinLook.typesList);

        ignoreAllCheckBox = (InstanceCheckBox) findComponent(skinLook.allCheckBox);
        ignoreQueryCheckBox = (InstanceCheckBox) findComponent(skinLook.queryCheckBox);
        ignoreNoticeCheckBox = (InstanceCheckBox) findComponent(skinLook.noticeCheckBox);
        ignoreActionCheckBox = (InstanceCheckBox) findComponent(skinLook.actionCheckBox);
        ignoreCtcpCheckBox = (InstanceCheckBox) findComponent(skinLook.ctcpCheckBox);
        ignoreInviteCheckBox = (InstanceCheckBox) findComponent(skinLook.inviteCheckBox);
        ignoreWallopsCheckBox = (InstanceCheckBox) findComponent(skinLook.wallopsCheckBox);
        ignoreChannelCheckBox = (InstanceCheckBox) findComponent(skinLook.channelCheckBox);

        ignoreMaskField = (InstanceTextField) findComponent(skinLook.maskField);
        ignoreReasonField = (InstanceTextField) findComponent(skinLook.reasonField);
    }

    public InstanceList getUsersList() {
        return ignoredUsersList;
    }

    public InstanceList getChannelsList() {
        return ignoredChannelsList;
    }

    public InstanceList getTypesList() {
        return ignoreTypesList;
    }

    public InstanceCheckBox getIgnoreAllCheckBox() {
        return ignoreAllCheckBox;
    }

    public InstanceCheckBox getIgnoreQueryCheckBox() {
        return ignoreQueryCheckBox;
    }

    public InstanceCheckBox getIgnoreNoticeCheckBox() {
        return ignoreNoticeCheckBox;
    }

    public InstanceCheckBox getIgnoreActionCheckBox() {
        return ignoreActionCheckBox;
    }

    public InstanceCheckBox getIgnoreCtcpCheckBox() {
        return ignoreCtcpCheckBox;
    }

    public InstanceCheckBox getIgnoreInviteCheckBox() {
        return ignoreInviteCheckBox;
    }

    public InstanceCheckBox getIgnoreWallopsCheckBox() {
        return ignoreWallopsCheckBox;
    }

    public InstanceCheckBox getIgnoreChannelCheckBox() {
        return ignoreChannelCheckBox;
    }

    public InstanceTextField getIgnoreMaskField() {
        return ignoreMaskField;
    }

    public InstanceTextField getIgnoreReasonField() {
        return ignoreReasonField;
    }
}
