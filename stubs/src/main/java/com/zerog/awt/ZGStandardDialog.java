package com.zerog.awt;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Stand-in for the installer's standard dialog (a Swing dialog): a heading, a narrative text, an icon chosen by
 * the alert level, a default button and a cancel button. getLastButtonPressed gives 1 for the default button,
 * 2 for cancel, 0 when the dialog was closed otherwise.
 */
public class ZGStandardDialog extends JDialog {

    private static final String[] ALERT_ICONS = {"OptionPane.warningIcon", "OptionPane.informationIcon", "OptionPane.errorIcon"};

    private final JLabel heading;
    private final JButton defaultButton = new JButton("OK");
    private final JButton cancelButton = new JButton("Cancel");
    private int lastButtonPressed;

    public ZGStandardDialog(String title, String text, String narrative) {
        super((Frame) null, title);
        heading = new JLabel(text);
        JTextArea body = new JTextArea(narrative);
        body.setEditable(false);
        body.setOpaque(false);
        body.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
        defaultButton.addActionListener(e -> press(1));
        cancelButton.addActionListener(e -> press(2));
        cancelButton.setVisible(false);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(cancelButton);
        buttons.add(defaultButton);
        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        content.add(heading, BorderLayout.NORTH);
        content.add(body, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        getRootPane().setDefaultButton(defaultButton);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    private void press(int button) {
        lastButtonPressed = button;
        dispose();
    }

    public void setDefaultButtonLabel(String label) {
        defaultButton.setText(label);
    }

    public void setCancelButtonLabel(String label) {
        cancelButton.setText(label);
    }

    public void setCancelButtonVisible(boolean visible) {
        cancelButton.setVisible(visible);
    }

    public void setAlertLevel(int level) {
        heading.setIcon(UIManager.getIcon(ALERT_ICONS[level]));
    }

    /** Shows the dialog; when modal, returns once a button was pressed or the dialog was closed. */
    @Override
    public void show() {
        pack();
        setLocationRelativeTo(null);
        super.show();
    }

    public int getLastButtonPressed() {
        return lastButtonPressed;
    }
}
