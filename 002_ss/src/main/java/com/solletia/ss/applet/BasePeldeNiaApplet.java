/*
 * Base applet that shows a placeholder of logo, product title and a loading note. The first time
 * the applet is shown, it opens the real editor in a separate MainFrame. init runs the UI
 * initializer on the EDT and then queues the layout. Subclasses check parameters via
 * parseParameters, adjust configuration through the hook methods and supply the model via
 * getModel. MainFrameLauncher creates the frame once, replays problems gathered by
 * reportInitialProblem and swaps the note for a closing warning. Both destroy and the frame's
 * close listener clear the shared f field.
 */
package com.solletia.ss.applet;

import com.solletia.ss.cfg.AppConfiguration;
import com.solletia.ss.cfg.AppConfigurationFileManager;
import com.solletia.ss.core.SsModel;
import com.solletia.ss.io.save.ImageSaver;
import com.solletia.ss.ui.ImageUtil;
import com.solletia.ss.ui.MainFrame;
import com.solletia.ss.ui.swing.SsUiInitializer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BasePeldeNiaApplet extends JApplet {

    /**
     * Hook called only when loading the configuration file fails, to fill in defaults on the fresh
     * AppConfiguration.
     */
    protected void initIntegrationSpecificDefaults(AppConfiguration cfgToAdjust) {
    }

    /**
     * Runs on the EDT before any layout. Returning false or throwing replaces the applet content
     * with a red error label, and then no model or frame is ever created.
     */
    protected boolean parseParameters() {
        return true;
    }

    /**
     * Prefix for that red error label; the exception message follows after a colon.
     */
    protected String getInvalidConfigurationErrorTxt() {
        return "Unexpected problem";
    }

    /**
     * Problems added here are shown only when the main frame is first created; anything added
     * afterwards is not replayed.
     */
    protected void reportInitialProblem(Throwable e) {
        reportedInitialProblems.add(e);
    }

    /**
     * Reacts to the applet being shown. The first showing builds the main frame, then the listener
     * removes itself, so later show events do nothing.
     */
    private class MainFrameLauncher extends ComponentAdapter {
        private volatile boolean isFirstTime;
        private final SsModel model;
        private final ImageSaver imageSaver;
        private JTextPane infoTextPane;

        public MainFrameLauncher(SsModel model, ImageSaver imageSaver, JTextPane info) {
            this.model = model;
            this.imageSaver = imageSaver;
            infoTextPane = info;
            isFirstTime = true;
        }

        @Override
        public void componentShown(ComponentEvent e) {
            try {
                if (isFirstTime) {
                    isFirstTime = false;
                    System.out.println("Preparing UI frame. Executed in Event Dispatch Thread: " + SwingUtilities.isEventDispatchThread());

                    f = new MainFrame(model, imageSaver);

                    // Replays problems that were reported before the frame existed.
                    for (Throwable problem : reportedInitialProblems) {
                        f.reportException(problem);
                    }

                    try {
                        // Replaces the loading note with the closing warning now that the frame is
                        // ready.
                        infoTextPane.getStyledDocument().remove(0, infoTextPane.getStyledDocument().getLength());
                        infoTextPane.getStyledDocument().insertString(0, CLOSING_WARNING, null);
                    } catch (BadLocationException e1) {
                        e1.printStackTrace();
                    }
                    f.pack();

                    f.setLocationRelativeTo(null);

                    f.addWindowListener(new WindowAdapter() {
                        // This flag, together with the synchronized method, makes the cleanup
                        // below run at most once for this listener.
                        boolean myFirstTime = true;

                        @Override
                        public synchronized void windowClosed(WindowEvent e) {
                            if (myFirstTime) {
                                myFirstTime = false;
                                System.out.println("Closing window");
                                // destroy may already have cleared f, hence the null check.
                                if (f != null) {
                                    f.removeWindowListener(this);
                                }
                                f = null;
                                onWindowClosed();
                            }
                        }
                    });

                    toFront(f);

                    removeComponentListener(this);
                }
            } catch (Exception ex) {
                ex.printStackTrace();

                final StringWriter stringWriter = new StringWriter();
                final PrintWriter printWriter = new PrintWriter(stringWriter, true);
                ex.printStackTrace(printWriter);

                JOptionPane.showMessageDialog(null, abbreviate(stringWriter.toString(), 600), "Error while launching main PeldeNia window", JOptionPane.ERROR_MESSAGE);
            }

        }

        /**
         * Clearing only the ICONIFIED bit restores a minimised frame but keeps the other state
         * bits; for example, a state of 7 (maximised and iconified) becomes 6. Setting
         * always-on-top and then clearing it lifts the window above others.
         */
        public void toFront(JFrame jFrame) {
            jFrame.setVisible(true);

            int state = jFrame.getExtendedState();
            state &= ~JFrame.ICONIFIED;
            jFrame.setExtendedState(state);
            jFrame.setAlwaysOnTop(true);
            jFrame.toFront();
            jFrame.requestFocus();
            jFrame.setAlwaysOnTop(false);
        }
    }

    /**
     * Set on first showing and cleared on window close or by destroy; both paths run on the EDT.
     */
    private MainFrame f;
    private final static String CLOSING_WARNING = "Warning: Closing this window or navigating away will close main PeldeNia dialog!";
    private final static String LOADING_INFO = "Please wait until all components are loaded ...\n(up to about minute for slow network connections)";
    private Collection<Throwable> reportedInitialProblems = new ArrayList<Throwable>();

    @Override
    public void init() {

        // invokeAndWait throws an Error when called from the EDT itself, so that case calls init
        // directly. Either way, initialization finishes before the queued layout below.
        if (SwingUtilities.isEventDispatchThread()) {
            SsUiInitializer.init();
        } else {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        SsUiInitializer.init();
                    }
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        // Swing components are built on the EDT, so the layout is queued rather than run inline.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                getContentPane().setBackground(Color.WHITE);

                try {
                    if (!parseParameters()) {
                        throw new RuntimeException("Unknown Problem while parsing applet parameters");
                    }
                } catch (Exception e) {
                    // The html prefix lets the label wrap a long message.
                    final JLabel errorLabel = new JLabel("<html>" + getInvalidConfigurationErrorTxt() + ": " + e.getMessage());
                    errorLabel.setHorizontalAlignment(SwingConstants.CENTER);
                    errorLabel.setForeground(Color.RED);
                    getContentPane().add(errorLabel, BorderLayout.CENTER);
                    return;
                }

                AppConfiguration configuration = initializeConfiguration();

                // Runs for every configuration, loaded or default, unlike
                // initIntegrationSpecificDefaults.
                setIntegrationSpecificSettings(configuration);

                getContentPane().setLayout(new BorderLayout());
                getContentPane().add(new JLabel(ImageUtil.getImageIcon("/icons/ss-inverted-logo-72.png"), SwingConstants.CENTER),
                        BorderLayout.CENTER);
                final JLabel productTitle = new JLabel(configuration.getProductTitle(), SwingConstants.CENTER);
                productTitle.setFont(productTitle.getFont().deriveFont(11f));
                productTitle.setForeground(Color.BLACK);
                getContentPane().add(productTitle, BorderLayout.NORTH);

                JTextPane info = new JTextPane();
                info.setBorder(BorderFactory.createEmptyBorder(4, 2, 4, 2));
                info.setFont(info.getFont().deriveFont(9f));
                info.setForeground(new Color(200, 0, 0));
                info.setEditable(false);
                info.setOpaque(false);
                final StyledDocument doc = info.getStyledDocument();
                SimpleAttributeSet center = new SimpleAttributeSet();
                StyleConstants.setAlignment(center, StyleConstants.ALIGN_CENTER);
                try {
                    doc.insertString(0, LOADING_INFO, null);
                } catch (BadLocationException e) {
                    e.printStackTrace();
                }
                // Centres every paragraph of the loading note.
                doc.setParagraphAttributes(0, doc.getLength(), center, false);


                getContentPane().add(info, BorderLayout.SOUTH);

                final SsModel model = getModel(configuration);
                ImageSaver imageSaver = getIntegrationSpecificSaver();

                final MainFrameLauncher mainFrameLauncher = new MainFrameLauncher(model, imageSaver, info);
                // The frame is created only when the applet fires componentShown.
                addComponentListener(mainFrameLauncher);
            }

        });
    }

    /**
     * Hook run once after the main frame is closed, after f has already been set to null.
     */
    protected void onWindowClosed() {

    }

    protected void setIntegrationSpecificSettings(AppConfiguration cfgToAdjust) {
    }

    @Nullable
    protected ImageSaver getIntegrationSpecificSaver() {
        return null;
    }

    /**
     * Any IOException, including a missing file, gives a fresh configuration plus integration
     * defaults; a successfully loaded file skips that hook.
     */
    private AppConfiguration initializeConfiguration() {
        AppConfiguration configuration;

        try {
            configuration = new AppConfigurationFileManager().load();
        } catch (IOException e) {
            configuration = new AppConfiguration();
            initIntegrationSpecificDefaults(configuration);
        }
        return configuration;
    }

    protected abstract SsModel getModel(AppConfiguration configuration);

    /**
     * Cleanup is queued to the EDT, so it runs after destroy has returned.
     */
    @Override
    public void destroy() {
        System.out.println("Applet.destroy() called!");
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                SsUiInitializer.dispose();
                if (f != null) {
                    f.dispose();
                    f = null;
                }
            }
        });

    }

    /**
     * Both a missing and an empty parameter become null; whitespace-only values are returned
     * unchanged.
     */
    @Nullable
    protected String getNonBlankStringParameterOrNull(String key) {
        String paramValue = getParameter(key);
        if (paramValue == null || "".equals(paramValue)) {
            return null;
        }
        return paramValue;
    }

    /**
     * A missing parameter becomes an empty string, so the result is never null.
     */
    @NotNull
    protected String getStringParameter(String key) {
        String paramValue = getParameter(key);
        return paramValue == null ? "" : paramValue;
    }

    /**
     * Keeps at most limit characters, including a trailing "...". For example, limit 600 on a
     * 1000-character trace keeps 597 characters plus "...". A limit of 3 or less truncates without
     * dots, and null passes through.
     */
    static String abbreviate(@Nullable String string, int limit) {
        if (string == null) {
            return null;
        }
        if (string.length() <= limit) {
            return string;
        }
        if (limit <= 3) {
            return string.substring(0, Math.min(limit, string.length()));
        }
        return string.substring(0, Math.min(limit - 3, string.length())) + "...";
    }
}
