/*
 * Modal dialog that shows an HTML page loaded from the classpath resource at PATH. If loading
 * fails, it shows the built-in TEXT markup instead. When the user clicks a link, the link opens in
 * the system browser, and an error message appears if that is not possible.
 */
package ch.lorraro.imf;

import java.awt.Desktop;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class DlgAbout extends JDialog implements HyperlinkListener {

	private static final long serialVersionUID = 201002070318L;
	private static final String PATH = "/ress/about.html";
	private static final String TEXT ="<html><head></head><body><center>" +
						"      <p><strong>Image Filter - About</strong></p>" +
						"\t  <p>Image Filter is a product of ExampleSoft</p>" +
						"\t  <p>Developped by Jane Doe, 2010</p>" +
						"\t  <p>Version 1.0</p>" +
						"\t  <p>All rigths reserved</p>" +
						"\t  <p><a href=\"http://www.examplesoft.example\">Website</a></p></center></body></html>";
	
	public DlgAbout() {
		setTitle("About");
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setModal(true);
		
		JEditorPane tep = new JEditorPane();
		tep.setEditable(false);
		// Takes the default label font so that the text matches the rest of the interface.
		tep.setFont( new JLabel().getFont() );
		tep.addHyperlinkListener(this);
		// Non-opaque, so the dialog's background shows through behind the text.
		tep.setOpaque(false);
		try {
			// getResource returns null for a missing resource, and JEditorPane.setPage throws
			// IOException for a null page, so a missing file also ends in the fallback.
			URL url = DlgAbout.class.getResource(PATH);
			tep.setPage(url);
		}
		catch(Exception e) {
			System.err.println("Error while reading html file from  " + PATH);
			e.printStackTrace();
			// The content type must be set before setText, so the markup is rendered as HTML
			// rather than shown as plain text.
			tep.setContentType("text/html");
	        tep.setText(TEXT);
		}
		add(tep);
		setSize(360, 260);
		setLocationRelativeTo(null);
	}
	
	@Override
	public void hyperlinkUpdate(HyperlinkEvent event) {
		try {
			HyperlinkEvent.EventType typ = event.getEventType();
            // Only clicks are handled; hover events (ENTERED, EXITED) are ignored.
            if( typ == HyperlinkEvent.EventType.ACTIVATED ) {
            	Desktop.getDesktop().browse(event.getURL().toURI());
            }
        }
        catch (Exception e) {
        	// Any failure lands here, including a platform where Desktop browsing is unsupported.
        	JOptionPane.showMessageDialog(
        			this,
        			"Sorry, page can't be shown: " + event.getURL().toExternalForm() + "\n please visit www.examplesoft.example",
        			"Error",
        			JOptionPane.ERROR_MESSAGE);
        }
		
	}

}
