/*
 * Defines a combo box and its FrameItem entries. createInstance needs a ComponentComboBox template
 * and throws SkinException for any other kind. It passes the component's border insets and the
 * template's drop-list border to the new InstanceComboBox, then adds it to its parent and realizes
 * it.
 */
package com.zalrelix.skin;

import java.util.ArrayList;

import javax.swing.JComponent;

/**
 * Definition for an instance of a combo box and its entries (FrameItem)
 * @see FrameComponent
 */
public class FrameComboBox extends FrameComponent
{
	/** entries, as FrameItem */
	private ArrayList items = new ArrayList();

	private boolean editable = false;

	public void output()
	{
		super.output();
		// ArrayList prints each entry through its own toString.
		System.out.println("\t\tItems: " + items + ", Editable: " + editable);
		System.out.println("");
	}

	protected void createInstance(SkinFrame from, JComponent toParent) throws SkinException
	{
		// This cast cannot fail, because findTemplate has already checked the kind.
		ComponentComboBox template = (ComponentComboBox)findTemplate(from, ComponentComboBox.class);
		InstanceComboBox box = new InstanceComboBox(from, template, this, getBorderInsets(from.getSkin(), template),
				from.getSkin().findBorder(template.getBorder()));
		setSkinBounded(true);
		realizeParent(toParent, box);
		realizeComponent(from.getSkin(), box, template);
	}

	public ArrayList getItems() { return items; }
	/**
	 * Entries keep insertion order, and duplicates are kept.
	 */
	protected void addItem(FrameItem item) { items.add(item); }

	public boolean getEditable() { return editable; }
	public void setEditable(boolean editable) { this.editable = editable; }
}
