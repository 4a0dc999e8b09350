package com.zalrelix.skin;

/**
 * One step of a Wizard. initialize shows the step (Wizard.setWizardPane) and the process
 * methods answer the wizard's buttons; the actions of the step's own components come to
 * parseAction. Cancel and close hide the wizard unless a step does otherwise.
 */
public class WizardPane implements ApplicationCallback
{
	/** The wizard this step belongs to. */
	protected Wizard parentWizard = null;

	public WizardPane(Wizard wizard)
	{
		parentWizard = wizard;
	}

	/**
	 * Shows this step in the wizard.
	 */
	public void initialize()
	{
	}

	public void processNext()
	{
	}

	public void processBack()
	{
	}

	public void processFinish()
	{
	}

	public void processCancel()
	{
		parentWizard.hide();
	}

	public void processClose()
	{
		parentWizard.hide();
	}

	/**
	 * Called when another step replaces this one.
	 */
	public void deactivate()
	{
	}

	public void parseAction(InstanceQuery query, String[] tokens, int count)
	{
	}
}
