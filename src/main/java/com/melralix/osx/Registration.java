package com.melralix.osx;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class Registration extends JFrame{
	protected final int KEYS=6;
	protected JTextField username=new JTextField(8);
	protected JTextField key[]=new JTextField[KEYS];
	protected JButton submit;
	protected JButton cancel;
	protected static Registration singleton=null;
	
	static{
		singleton=new Registration();
	}
	
	protected Registration(){
		for(int i=0;i<KEYS;i++)key[i]=new JTextField(4);
		submit=new JButton(unscramble(""));
		cancel=new JButton(unscramble(""));
		JPanel controls=new JPanel(new BorderLayout());
		controls.add(unscramble(""),usernameComponents());
		controls.add(unscramble(""),keyComponents());
		controls.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(),unscramble("")));
		controls.setMinimumSize(new Dimension(200,160));
		controls.setPreferredSize(new Dimension(200,160));
		controls.setMaximumSize(new Dimension(200,160));
		JPanel buttons=new JPanel(new BorderLayout());
		buttons.add(unscramble(""),buttonComponents());
		JPanel registration=new JPanel(new BorderLayout());
		registration.add(unscramble(""),controls);
		registration.add(unscramble(""),buttons);
		this.setTitle(unscramble(""));
		this.getContentPane().add(registration);
		this.setBackground(Color.lightGray);
    this.setSize(400,240);
		this.setResizable(false);
		this.setVisible(false);
	}

	protected JPanel usernameComponents(){
		JPanel p=new JPanel(new BorderLayout());
		JPanel labelsPanel=new JPanel(new FlowLayout(FlowLayout.CENTER));
		JLabel username=new JLabel(unscramble(""));
		username.setFont(new Font(unscramble(""),Font.PLAIN,11));
		labelsPanel.add(username);
		JPanel fieldsPanel=new JPanel(new FlowLayout(FlowLayout.CENTER));
		fieldsPanel.add(this.username);
		this.username.addKeyListener(new LimitField(8,key[0]));
		p.add(unscramble(""),labelsPanel);
		p.add(unscramble(""),fieldsPanel);
		return p;
	}
	private JPanel keyComponents(){
		JPanel p=new JPanel(new BorderLayout());
		JPanel labelsPanel=new JPanel(new FlowLayout(FlowLayout.CENTER));
		JLabel label=new JLabel(unscramble(""));
		label.setFont(new Font(unscramble(""),Font.PLAIN,11));
		labelsPanel.add(label);
		JPanel fieldsPanel=new JPanel(new FlowLayout(FlowLayout.CENTER));
		for(int i=0;i<KEYS;i++){
			fieldsPanel.add(key[i]);
			if(i!=KEYS-1){
				key[i].addKeyListener(new LimitField(4,key[i+1]));
				fieldsPanel.add(new JLabel(""));
			}else
				key[i].addKeyListener(new LimitField(4,submit));
		}
		p.add(unscramble(""),labelsPanel);
		p.add(unscramble(""),fieldsPanel);
		return p;
	}
	private JPanel buttonComponents(){
		JPanel p=new JPanel(new BorderLayout());
		JPanel fieldsPanel=new JPanel(new FlowLayout(FlowLayout.CENTER));
		submit.setFont(new Font(unscramble(""),Font.PLAIN,11));
		cancel.setFont(new Font(unscramble(""),Font.PLAIN,11));
		submit.setPreferredSize(new Dimension(100,25));
		cancel.setPreferredSize(new Dimension(100,25));
		fieldsPanel.add(submit);
		fieldsPanel.add(cancel);
		submit.addActionListener(new SubmitAction(this));
		cancel.addActionListener(new CancelAction(this));
		p.add(unscramble(""),fieldsPanel);
		return p;
	}
	public static void annoyThePoorOldUser(){
		singleton.setVisible(true);
		}
	void applyRegistration(){
		NativeMozillaLibrary.setRegistration(username.getText(),key[0].getText()+key[1].getText()+key[2].getText()+key[3].getText()+key[4].getText()+key[5].getText());
	}

	//decodes an obfuscated string literal
	private static String unscramble(final String s){
		final char[] chars=s.toCharArray();
		for(int i=0;i<chars.length;i++){
			int key;
			switch(i%5){
				case 0:
					key=111;
					break;
				case 1:
					key=43;
					break;
				case 2:
					key=2;
					break;
				case 3:
					key=47;
					break;
				default:
					key=22;
					break;
			}
			chars[i]=(char)(chars[i]^key);
		}
		return new String(chars);
	}
}
