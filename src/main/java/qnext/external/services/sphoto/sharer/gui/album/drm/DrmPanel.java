/*
 * Form panel for the DRM settings: boolean options are kept as "true" or "false" strings among the
 * form's named values, and a slider picks one of six size limits. initComponents looks up the
 * slider, two quality labels and the watermark field by skin key. It caps the slider at the last
 * label index and keeps both labels showing the text for the current slider position.
 */
package qnext.external.services.sphoto.sharer.gui.album.drm;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceSlider;
import com.zalrelix.skin.InstanceTextField;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import qnext.external.services.common.gui.settings.form.FormPanel;
import qnext.external.services.common.gui.skin.SkinResource;

class DrmPanel extends FormPanel
{
	/**
	 * The slider value indexes this array, in the same order as the resolutions in DrmSettings;
	 * the last entry means no size limit.
	 */
	private static final String[] qualityLabels = { "(640 x 480)", "(800 x 600)", "(1024 x 768)", "(1280 x 1024)", "(1600 x 1200)", "(no limit)" };
	public static final String drmEnabledKey = "DRMEnabled";
	public static final String originalDownloadForbiddenKey = "OriginalDownloadForbidden";
	public static final String watermarkEnabledKey = "WatermarkEnabled";
	private InstanceSlider qualitySlider;
	private InstanceTextField watermarkField;

	public InstanceSlider getQualitySlider()
	{
		return this.qualitySlider;
	}

	public InstanceTextField getWatermarkField()
	{
		return this.watermarkField;
	}

	public boolean getFlag(String name)
	{
		// Boolean.valueOf gives true only for "true" (ignoring case), so null or any other text
		// reads as false.
		return Boolean.valueOf(getValue(name)).booleanValue();
	}

	public boolean setFlag(String name, boolean v)
	{
		// Passes on setValue's result, which DrmSettings.update treats as "changed" to decide
		// whether to refresh.
		return setValue(name, String.valueOf(v));
	}

	public void toggleFlag(String name)
	{
		setFlag(name, !getFlag(name));
	}

	protected SkinResource getSkinResource()
	{
		return DrmSkin.getInstance();
	}

	protected void initComponents()
	{
		super.initComponents();

		DrmSkin skin = DrmSkin.getInstance();

		this.qualitySlider = ((InstanceSlider)findComponent(skin.qualitySliderKey));
		InstanceLabel qualityLabel = (InstanceLabel)findComponent(skin.selectedQualityLabelKey);
		InstanceLabel disabledLabel = (InstanceLabel)findComponent(skin.selectedQualityDisabledKey);

		this.watermarkField = ((InstanceTextField)findComponent(skin.watermarkFieldKey));

		final InstanceLabel qualityLabel2 = qualityLabel;
		final InstanceLabel disabledLabel2 = disabledLabel;
		ChangeListener cl = new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				String text = DrmPanel.qualityLabels[DrmPanel.this.qualitySlider.getValue()];

				qualityLabel2.setText(text);
				disabledLabel2.setText(text);
			}
		};
		// With six labels the maximum is 5, so the top slider position maps to "(no limit)".
		int max = qualityLabels.length - 1;

		this.qualitySlider.setMaximum(max);
		this.qualitySlider.addChangeListener(cl);
		// Called once with a null event so the labels show the starting slider value; the listener
		// never reads the event.
		cl.stateChanged(null);
	}
}
