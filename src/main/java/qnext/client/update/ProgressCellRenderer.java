package qnext.client.update;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * <B>ProgressCellRenderer</B> is an implementation of <br>
 * DefaultTableCellRenderer that displays a JLabel in <br>
 * one column (containing xx%), and draws a progress bar <br>
 * in the table cell itself.
 * 
 */
public class ProgressCellRenderer extends DefaultTableCellRenderer {
  public Component getTableCellRendererComponent(JTable table, 
  												 Object value, 
  												 boolean isSelected, 
  												 boolean cellHasFocus, 
												 int row,
  												 int column) {  	  	
  	// sometimes a JLabel is passed in the cell to avoid
  	// parsing/expanding an HTML attribute tag
  	Component cell=super.getTableCellRendererComponent
  				(table,value,false,false,row,column);
  			
  	// Selection and focus are passed to the superclass as false, so rows never take the selected
  	// look. Only Integer values in column 3 get the bar, and the panel, label and bar are created
  	// once and reused for every cell.
  	if (value instanceof Integer && column==3) {  		  		
	  	if (progressPanel==null) {	  		
	  		progressPanel=new JPanel();
	  		percentLabel=new JLabel("",JLabel.CENTER);
	  		barPanel=new JPanel();	  	
	  		progressPanel.setLayout(null);
	  		// The label is added before the bar, so it is painted over it.
	  		progressPanel.add(percentLabel);
	  		progressPanel.add(barPanel);
	  	}
	  		  	
		Rectangle r=table.getCellRect(row,column,false);
		progressPanel.setBounds(0,0,r.width,r.height);
	  				
  		percentLabel.setText(((Integer)value).toString()+"%");  		
  		percentLabel.setBounds(0,0,r.width,r.height);
  		percentLabel.setFont(cell.getFont());
  		percentLabel.setForeground(cell.getForeground());  		
	  	progressPanel.setBackground(cell.getBackground());
	  	progressPanel.setOpaque(cell.isOpaque());
	  			  		  		  	  
	  	// calculate new bar length
		r.grow(-2,-2);
		int percent=((Integer)value).intValue();
		// For example, a 104x20 cell shrinks to 100x16, so 50% draws a 50 px bar inset 2 px from
		// the edges.
		int width=r.width*percent/100;
		
	  	barPanel.setBackground(table.getSelectionBackground());
	    barPanel.setBounds(2,2,width,r.height);	    
  	return progressPanel;
  			
  	} else {
  		// A JLabel value is styled like the default cell and shown as itself, not as its toString
  		// text.
  		if (value instanceof JLabel) {
  			// wrap raw JLabel show it properly
  			JLabel l=(JLabel)value;
  			l.setFont(cell.getFont());
  			l.setBackground(cell.getBackground());
  			l.setForeground(cell.getForeground());
  			l.setOpaque(cell.isOpaque());
  			return l;
  		} else {  			
  			return cell;
  		}
  	}
  }
  
  private JPanel progressPanel=null;
  private JLabel percentLabel=null;
  private JPanel barPanel=null;
}
