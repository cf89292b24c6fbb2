/*
 * Shows a Swing window where the user enters a device address, then fetches a page from that host
 * over HTTPS and starts the launch service that the reply selects. The document-listener callbacks
 * keep the Connect button disabled while the field is empty. The Enter key and an address given as
 * a program argument both go through the same button click. The click hands the text to an
 * ActionRunnable on its own thread, which converts, validates, requests, dispatches through
 * handleResponse and saves the address. Results return to the event thread through invokeLater.
 */
package de.talbero.launcher;

import de.talbero.launcher.http.HttpClient;
import de.talbero.launcher.service.AppletService;
import de.talbero.launcher.service.Service;
import de.talbero.launcher.service.ServiceInput;
import de.talbero.launcher.service.WebstartService;
import de.talbero.launcher.util.Type;
import de.talbero.launcher.util.Utils;
import de.talbero.launcher.validation.HostnameValidationException;
import de.talbero.launcher.validation.Validator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class Launcher implements ActionListener, KeyListener, DocumentListener {

	private static final String LAUNCHER_TITLE = "Config Panel Launcher";
	private static final String TITLE_ERROR_DIALOG = "Error";


	public static void main(final String[] args) {
		// The whole window is built on the Swing event thread; the constructor touches components,
		// so it must not run on the main thread.
		SwingUtilities.invokeLater(() -> new Launcher(args));
	}


	protected JFrame frame;
	protected JTextField textField;
	protected JButton button;
	protected JLabel label;
	protected JPanel panel;

	public Launcher(final String[] args) {
		// initComponents must come first because show uses the frame it creates.
		this.initComponents(args);
		this.show();
	}

	@Override
	public void actionPerformed(final ActionEvent event) {
		// The controls are disabled so a second click cannot start a parallel request; the finally
		// block of ActionRunnable.run re-enables them. The text is read here on the event thread
		// before the worker starts, so later edits cannot affect the running request.
		textField.setEnabled(false);
		button.setEnabled(false);
		new Thread(new ActionRunnable(textField.getText()), "action thread").start();
	}

	@Override
	public void changedUpdate(final DocumentEvent event) {
		this.handleTextUpdate();
	}

	/**
	 * Runs on the action thread, not the event thread. Utils.getServiceInput turns the raw reply
	 * into a ServiceInput; NONE maps to the invalid-response message, APPLET and WEBSTART pick
	 * their service, and any other type leaves service null and maps to the unknown-error message.
	 * Every exception propagates to ActionRunnable.run, which turns it into a dialog. service.run
	 * blocks this thread until its downloads finish.
	 */
	protected void handleResponse(final String response, final String address) throws HostnameValidationException, KeyManagementException, NoSuchAlgorithmException, IOException, InterruptedException {
		final ServiceInput serviceInput = Utils.getServiceInput(response, address);

		if (serviceInput.getType() == Type.NONE) {
			throw new HostnameValidationException(Validator.ERROR_MESSAGE_RESPONSE_INVALID);
		}

		Service service = null;

		if (serviceInput.getType() == Type.APPLET) {
			service = new AppletService(serviceInput);
		}

		if (serviceInput.getType() == Type.WEBSTART) {
			service = new WebstartService(serviceInput);
		}

		if (service == null) {
			throw new HostnameValidationException(Validator.ERROR_MESSAGE_UNKNOWN_ERROR);
		}

		service.run();
	}

	/**
	 * Changes the button only when its state differs from what the text length requires, so
	 * repeated document events leave it alone.
	 */
	private void handleTextUpdate() {
		if (textField.getText().length() == 0 && button.isEnabled()) {
			button.setEnabled(false);
			return;
		}
		if (textField.getText().length() > 0 && !button.isEnabled()) {
			button.setEnabled(true);
			return;
		}
	}

	private void initComponents(final String[] args) {

		// A command-line address wins over the saved one; the saved one is used only when the
		// argument yields an empty string.
		final String argAddress = Utils.calculateAddress(args);
		final String savedAddress = Utils.loadAddress();

		this.frame = new JFrame(LAUNCHER_TITLE); // create frame
		this.frame.setLayout(new GridBagLayout());
		this.frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

		this.frame.setIconImage(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/images/configpanel.png")));
		this.frame.setBackground(Color.WHITE);

		this.panel = new JPanel();
		this.panel.setLayout(new GridBagLayout());
		this.panel.setBackground(Color.WHITE);

		this.button = new JButton("Connect");
		this.button.addActionListener(this);
		// Starts disabled; setText below fires insertUpdate, which enables it when the prefilled
		// text is non-empty.
		this.button.setEnabled(false);
		this.button.setBackground(Color.WHITE);
		this.button.setFocusPainted(false);

		this.label = new JLabel("Device address:");

		this.textField = new JTextField();
		// The listeners must be registered before setText, and the button must already exist, or
		// the prefilled text would leave the button disabled or handleTextUpdate would hit a null
		// button.
		this.textField.addKeyListener(this);
		this.textField.getDocument().addDocumentListener(this);
		this.textField.setText(argAddress.isEmpty() ? savedAddress : argAddress);

		// The panel fills the frame and absorbs all extra space in both directions.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(0, 0, 0, 0);
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 1;

		this.frame.add(this.panel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(20, 20, 5, 10);
		gridBagConstraints.weightx = 0;
		gridBagConstraints.weighty = 0;

		this.panel.add(this.label, gridBagConstraints);

		// The text field shares column 1 with the button below it, and weightx 1 lets both widen
		// with the window while the label column keeps its natural width.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(20, 10, 5, 20);
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 0;

		this.panel.add(this.textField, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(5, 10, 20, 20);
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 0;

		this.panel.add(this.button, gridBagConstraints);

		// The spacers at row 100 sit below rows 0 and 1, because GridBagLayout skips empty rows.
		// Their fixed widths of 120 and 240 set minimum column widths, and weighty 1 pushes extra
		// height below the controls.
		final JPanel spaceLeft = new JPanel();
		spaceLeft.setMinimumSize(new Dimension(120, 0));
		spaceLeft.setPreferredSize(new Dimension(120, 0));
		spaceLeft.setLayout(new GridBagLayout());

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 100;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 0;
		gridBagConstraints.weighty = 1;

		this.panel.add(spaceLeft, gridBagConstraints);

		final JPanel spaceRight = new JPanel();
		spaceRight.setMinimumSize(new Dimension(240, 0));
		spaceRight.setPreferredSize(new Dimension(240, 0));
		spaceRight.setLayout(new GridBagLayout());

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 100;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 0;
		gridBagConstraints.weighty = 1;

		this.panel.add(spaceRight, gridBagConstraints);

		this.frame.pack();
		this.frame.setLocationRelativeTo(null);

		// A command-line address connects at once; doClick fires actionPerformed only because the
		// button was already enabled by setText.
		if (!argAddress.isEmpty()) {
			button.doClick();
		}
	}

	@Override
	public void insertUpdate(final DocumentEvent event) {
		this.handleTextUpdate();
	}

	@Override
	public void keyPressed(final KeyEvent event) {
		// Enter on an empty field does nothing, matching the disabled button.
		if (event.getKeyCode() == KeyEvent.VK_ENTER) {
			if (this.textField.getText().length() > 0) {
				this.button.doClick();
			}
		}
	}

	@Override
	public void keyReleased(final KeyEvent e) {}

	@Override
	public void keyTyped(final KeyEvent e) {}

	@Override
	public void removeUpdate(final DocumentEvent event) {
		this.handleTextUpdate();
	}

	private final void show() {
		this.frame.setVisible(true);
	}

	/**
	 * Carries the address captured on the event thread to the worker thread.
	 */
	public final class ActionRunnable implements Runnable {

		private final String address;

		public ActionRunnable(final String address) {
			super();
			this.address = address;
		}

		@Override
		public final void run() {
			// saveAddress runs only after handleResponse returns, so an address that fails
			// anywhere in the chain is never stored.
			try {
				final String host = Utils.convertAddress(address);
				Validator.validateHostname(host);
				final String response = HttpClient.getInstance().request(host);
				Launcher.this.handleResponse(response, host);
				Utils.saveAddress(host);
			} catch (IOException|KeyManagementException|NoSuchAlgorithmException e) {
				e.printStackTrace();
				SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(panel, Validator.ERROR_MESSAGE_ADDRESS_UNREACHABLE, TITLE_ERROR_DIALOG, JOptionPane.ERROR_MESSAGE));
			} catch (HostnameValidationException e) {
				e.printStackTrace();
				SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(panel, e.getMessage(), TITLE_ERROR_DIALOG, JOptionPane.ERROR_MESSAGE));
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			} finally {
				SwingUtilities.invokeLater(() -> {
					textField.setEnabled(true);
					button.setEnabled(true);
				});
			}
		}

	}

}
