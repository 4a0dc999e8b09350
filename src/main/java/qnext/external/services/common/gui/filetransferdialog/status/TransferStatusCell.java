/*
 * Pairs a transfer percentage with an integer state code and keeps the inherited label in step
 * with it. Labels come from getStatusText, which looks up codes 0 to 14 in one static table and
 * -100 to -102 in another. Both tables are built once from the first non-null SkinAPI and shared
 * by every cell. Any other code gets the unknown-status string.
 */
package qnext.external.services.common.gui.filetransferdialog.status;

import qnext.external.services.common.gui.skin.SkinLocale;
import qnext.external.services.common.gui.table.value.PercentValue;
import qnext.external.services.common.network.filetransfer.FileTransferInfo;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.services.api.SkinAPI;

public class TransferStatusCell extends PercentValue {

	protected int state; 

	/** Strings to display to the user for each of the states */
	private static String[] labels;

	private static String[] errorLabels;

	private SkinAPI skinApi;

	public TransferStatusCell(SkinAPI skinApi, int percentage, int state)
	{
		super(percentage);
		this.skinApi = skinApi;
		// Going through setState builds the label and logs unexpected negative codes.
		setState(state);
	}
	
	public TransferStatusCell(SkinAPI skinApi, int percentage)
	{
		this(skinApi, percentage, 0);
	}
	
	public TransferStatusCell(SkinAPI skinApi, TransferStatusCell template)
	{
		super(template);
		this.skinApi = skinApi;
		// A null template yields state 0.
		setState(null == template ? 0 : template.state);
	}

	public int getState() {
		return state;
	}

	public void setState(int state) 
	{
		this.state = state;
		// Among negative codes only -101 and -102 pass silently, so -100 logs a warning even
		// though it has a label; the state is stored either way.
		if (state<0 && state!=-102
				&& state != -101)
		{
			DebugLog.log("Invalid received state: " + state, DebugLog.ErrorLevel.WARN, true);
		}
		label = getStatusText(skinApi, state);
	}
	
	public boolean isComplete2()
	{
		return state == 12;
	}
	
	@Override
	public boolean isComplete()
	{
		// True for FileTransferInfo's final statuses and for -102, the code labelled cancelled.
		return isActiveState(state);
	}
	
	public static final boolean isActiveState(int state)
	{
		return FileTransferInfo.isFinalStatus(state) 
			|| state == -102;
	}

	public boolean isFailed()
	{
		return state == 11;
	}

	/** State 12, the one labelled paused. */
	public boolean isPaused()
	{
		return state == 12;
	}

	public void updateState(int percentage, int state)
	{
		// Unlike setState, this logs no warning for odd codes.
		this.percent = percentage;
		this.state = state;
		label = getStatusText(skinApi, state);
	}

	private static String getStatusText(SkinAPI skinApi, int state)
	{
		if (null == skinApi)
		{
			// Returning here leaves the static tables unbuilt, so a later call with a real SkinAPI
			// still fills them.
			return "***";
		}
		
		if (labels == null) 
		{
			// Codes 4 and 5 map to null, and codes 8 and 9 map to an empty label.
			labels = new String[]
		{
			SkinLocale.getStringFromApi(skinApi, SkinLocale.FILE_STATUS_NONE_ID),
			SkinLocale.getStringFromApi(skinApi, SkinLocale.FILE_STATUS_SEND_REQUEST_ID),
			SkinLocale.getStringFromApi(skinApi, SkinLocale.FILE_STATUS_RECEIVE_REQUEST_ID),
			SkinLocale.getStringFromApi(skinApi, SkinLocale.FILE_STATUS_DECLINED_ID),
				null,
				null,
			SkinLocale.getStringFromApi(skinApi, SkinLocale.FILE_STATUS_QUEUED_ID),
			SkinLocale.getStringFromApi(skinApi, SkinLocale.FILE_STATUS_CONNECTING_ID),
				"",
				"",
			SkinLocale.getStringFromApi(skinApi, SkinLocale.FILE_STATUS_FAILED_ID),
			SkinLocale.getStringFromApi(skinApi, SkinLocale.FILE_STATUS_SUCCESS_ID),
			SkinLocale.getStringFromApi(skinApi, SkinLocale.FILE_STATUS_PAUSED_ID),
			SkinLocale.getStringFromApi(skinApi, SkinLocale.FILE_STATUS_NEGOTIATING_ID),
			SkinLocale.getStringFromApi(skinApi, SkinLocale.FILE_STATUS_RECONNECTING_ID)
			};
		}
		
		if (errorLabels == null)
		{
			// Indexed by -100 - state
			errorLabels = new String[]
			{
                SkinLocale.getStringFromApi(skinApi, SkinLocale.FILE_STATUS_NONE_ID),

                SkinLocale.getStringFromApi(skinApi, SkinLocale.FILE_STATUS_REMOVING_ID),

                SkinLocale.getStringFromApi(skinApi, SkinLocale.FILE_STATUS_CANCELLED_ID)
			};
		}

		if (state >=0 && state < labels.length) {
			return labels[state];
		}
			
		if (state<=-100 && -100-state < errorLabels.length)
		{
			// For example, -101 gives index 1, the removing label, while -103 gives index 3, past
			// the end, and falls through to the unknown text.
			return errorLabels[-100-state];
		}

		return SkinLocale.getStringFromApi(skinApi, SkinLocale.FILE_STATUS_UNKNOWN_ID);
	}
}
