/*
 * Starts the import checker's Swing window: main passes the first command-line argument, or null
 * when there is none, as the starting directory. launch then puts a MainPanel in the centre of a
 * frame that exits the program on close.
 */
package oy.tol.tira;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * The main app a simple wrapper around MainPanel.
 * 
 */
public class CheckAllowedImportsApp {
	private JFrame mainFrame;
    private String path;

	public CheckAllowedImportsApp(String path) {
        this.path = path;
    }

	public static void main(String[] args) {
        new CheckAllowedImportsApp(args.length > 0 ? args[0] : null).launch();
    }

    private void launch() {
        mainFrame = new JFrame("TIRA Check Disallowed Imports tool");
        mainFrame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

        Container contentPane = mainFrame.getContentPane();
        contentPane.add(new MainPanel(path), BorderLayout.CENTER);
        // The frame is shown at its preferred 780x400 size and can't shrink below 500x400.
        mainFrame.setMinimumSize(new Dimension(500, 400));
        mainFrame.setPreferredSize(new Dimension(780, 400));
        mainFrame.pack();
        mainFrame.setVisible(true);
	}
}
