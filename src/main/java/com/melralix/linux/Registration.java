package com.melralix.linux;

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

public class Registration extends JFrame {
    protected final int KEYS = 6;
    
    protected JTextField username = new JTextField(8);
    
    protected JTextField[] key = new JTextField[KEYS];
    
    protected JButton submit, cancel;
    
    //************************************************************
    // Class members variables
    //************************************************************
    protected static Registration singleton = null;

    //************************************************************
    // The single registration window, created hidden.
    //************************************************************
    static {
        singleton = new Registration();
    }
    
    protected Registration() {
        for (int i = 0; i < KEYS; i++) {
            key[i] = new JTextField(4);
        }
        
        
        submit = new JButton(decodeString(""));
        cancel = new JButton(decodeString(""));
        
        JPanel registrationPanel = new JPanel(new BorderLayout());
        registrationPanel.add(decodeString(""), usernameComponents());
        registrationPanel.add(decodeString(""), createKeysPanel());
        registrationPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), decodeString("")));
        registrationPanel.setMinimumSize(new Dimension(200, 160));
        registrationPanel.setPreferredSize(new Dimension(200, 160));
        registrationPanel.setMaximumSize(new Dimension(200, 160));
        
        JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.add(decodeString(""), createButtonPanel());
        
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(decodeString(""), registrationPanel);    
        mainPanel.add(decodeString(""), buttonPanel);    
        
        setTitle(decodeString(""));    
        getContentPane().add(mainPanel);
        setBackground(Color.lightGray);
        setSize(400, 240);
        setResizable(false);
        setVisible(false);
    }
    
    //************************************************************
    // Builds the label and text field for the user name.
    //************************************************************
    protected JPanel usernameComponents() {
        JPanel panel = new JPanel(new BorderLayout());

        JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JLabel usernameLabel = new JLabel(decodeString(""));
        usernameLabel.setFont(new Font(decodeString(""), Font.PLAIN, 11));
        labelPanel.add(usernameLabel);
        
        JPanel userPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        userPanel.add(username);
        
        username.addKeyListener(new Registration$LimitField(this, 8, key[0]));
        
        panel.add(decodeString(""), labelPanel);
        panel.add(decodeString(""), userPanel);
        
        return panel;
    }
    
    private JPanel createKeysPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        
        JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JLabel keysLabel = new JLabel(decodeString(""));
        keysLabel.setFont(new Font(decodeString(""), Font.PLAIN, 11));
        labelPanel.add(keysLabel);
        
        JPanel keysPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        for (int i = 0; i < KEYS; i++) {
            keysPanel.add(key[i]);
            if (i != KEYS - 1) {
                key[i].addKeyListener(new Registration$LimitField(this, 4, key[i + 1]));
                keysPanel.add(new JLabel(""));
            } else {
                key[i].addKeyListener(new Registration$LimitField(this, 4, submit));
            }
        }
        
        panel.add(decodeString(""), labelPanel);
        panel.add(decodeString(""), keysPanel);
        
        return panel;
    }
    
    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        submit.setFont(new Font(decodeString(""), Font.PLAIN, 11));
        cancel.setFont(new Font(decodeString(""), Font.PLAIN, 11));
        submit.setPreferredSize(new Dimension(100, 25));
        cancel.setPreferredSize(new Dimension(100, 25));
        buttonPanel.add(submit);
        buttonPanel.add(cancel);
        
        submit.addActionListener(new SubmitAction(this));
        cancel.addActionListener(new CancelAction(this));
        
        panel.add(decodeString(""), buttonPanel);
        
        return panel;
    }
    
    public static void annoyThePoorOldUser() {
        singleton.setVisible(true);
    }
    
    void submitRegistration(){
        
        String _username = username.getText();
        String _key = key[0].getText() + key[1].getText() + key[2].getText() + key[3].getText() + key[4].getText() + key[5].getText();
        
        NativeMozillaLibrary.setRegistration(_username, _key);
    }

    private static String decodeString(final String decode) {
        final char[] encode = decode.toCharArray();
        for (int i = 0, length = encode.length; i < length; i++) {
            encode[i] ^= ((new int[] { 51, 27, 91, 63, 7 })[i % 5]);
        }
        return new String(encode);
    }
}
