/*
 * Builds a modal Swing dialog where the user picks either cone-search services from a registry or
 * a free-text CAS query, then turns that choice into named URLs. The constructor picks a registry
 * endpoint from the "registry" system property or the default, asks it for resources whose
 * ServiceType is like 'CONE', and builds both input panels. showRetrieveDialog creates the dialog
 * on first use, presets ERROR_OPTION, blocks on the modal dialog and returns whatever option the
 * OK, Cancel or window-close handler stored. After approval, getNameURLPairs reads the panel
 * chosen by the service radio buttons and builds URLs with RA, DEC and SR parameters, or one
 * sqlcmd URL. main repeats this cycle and prints each URL's content to standard output.
 */
package edu.jhu.pha.ivoa;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import org.us_vo.www.RegistryLocator;
import org.us_vo.www.RegistrySoap;
import org.us_vo.www.SimpleResource;

public class WSRetrievalChooser
{
    /**
     * Used when the "registry" property is absent, and as the one fallback when a property URL
     * fails.
     */
    public static final String DEFAULT_REGISTRY_URL = "http://sdssdbs1.stsci.edu/nvo/registry/registry.asmx";

    /**
     * Ends in '?', so getCASURLs can append "sqlcmd=..." directly with no separator.
     */
    public static final String CAS_URL =
      "http://skyservice.pha.jhu.edu/devel/CasService/CasService.asmx/GetVoTable?";

    public static final int APPROVE_OPTION = 0;

    public static final int CANCEL_OPTION = 1;

    /**
     * Preset by showRetrieveDialog before showing, so it is returned only if no handler stores
     * another option before show() returns.
     */
    public static final int ERROR_OPTION = 2;

    /**
     * Values returned by ServicePanel.getService; getNameURLPairs switches on them to pick which
     * input panel to read.
     */
    public static final int CONE = 0;

    public static final int CAS = 1;

    /**
     * Loops while the dialog is approved. If an exception escapes one pass, it is printed and
     * status keeps its last value, APPROVE_OPTION, so the dialog opens again.
     */
    public static void main(String[] args) throws Exception {
        WSRetrievalChooser chooser = new WSRetrievalChooser();
        int status = APPROVE_OPTION;
        NameURLPair[] urls;
        BufferedReader in;
        while (status == APPROVE_OPTION) {
            try {
                status = chooser.showRetrieveDialog(null);
                if (status == APPROVE_OPTION) {
                    urls = chooser.getNameURLPairs();
                    for (int i=0; i<urls.length; i++) {
                        in = new BufferedReader(
                            new InputStreamReader(
                            (InputStream)urls[i].getURL().getContent()));
                        try {
                            for (String line = in.readLine();
                                line != null;
                                line = in.readLine()) {
                                System.out.println(line);
                            }
                        } finally {
                            // In finally, so the stream is closed even when reading fails partway.
                            in.close();
                        }
                        System.out.flush();
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Supplies the advice text that the other constructor appends to its standard error prefix.
     */
    public WSRetrievalChooser() throws RemoteException {
        this("If you're using the default registry, it's likely that the" +
            " problem will go away if you download and install a new" +
            " version of the Java package edu.jhu.pha.ivoa.");
    }

    public WSRetrievalChooser(String updateMessage) throws RemoteException {
        // A "registry" system property overrides the default endpoint; if it fails and differs
        // from the default, the default is tried once.
        String url = System.getProperty("registry");
        // Prefixed here so every error dialog and the RemoteException below share the same leading
        // sentence.
        updateMessage = "There was a problem retrieving registry data.  " +
          updateMessage;
        if (url != null) {
            try {
                setRegistry(new RegistryLocator().getRegistrySoap(
                  new URL(url)));
            } catch (Exception e) {
                // Retrying makes sense only when the failed URL was not already the default;
                // otherwise the failure is reported directly.
                if (!DEFAULT_REGISTRY_URL.equals(url)) {
                    ErrorPrompter.showErrorDialog(null,
                        "Problem finding registry at " + url + ".  " +
                        "Using default registry.", e);
                    try {
                        setRegistry(new RegistryLocator().getRegistrySoap(
                            new URL(DEFAULT_REGISTRY_URL)));
                    } catch (Exception ePrime) {
                        ErrorPrompter.showErrorDialog(null, updateMessage,
                            ePrime);
                    }
                }
                else {
                    ErrorPrompter.showErrorDialog(null, updateMessage, e);
                }
            }
        }
        else {
            try {
                setRegistry(new RegistryLocator().getRegistrySoap(
                  new URL(DEFAULT_REGISTRY_URL)));
            }
            catch (Exception e) {
                ErrorPrompter.showErrorDialog(null, updateMessage, e);
            }
        }
        // The registry query runs here, in the constructor. A RemoteException from it, or from
        // having no registry, propagates to the caller, and no chooser is created.
        if (getRegistry() == null) {
            throw new RemoteException(updateMessage);
        }
        // Passes this filter string to the registry; CONEInputPanel tolerates a null resource
        // array and then shows an empty list.
        setCONEInputPanel(new CONEInputPanel(
          getRegistry().queryRegistry(
          "ServiceType like 'CONE'").getSimpleResource()));
        // The CAS panel needs no registry data, so it is built unconditionally.
        setCASInputPanel(new CASInputPanel());
    }

    /**
     * The dialog is built once and reused, so the parent passed on later calls is ignored until
     * dispose() clears it.
     */
    public int showRetrieveDialog(JComponent parent) throws Exception {
        if (getDialog() == null) {
            // create dialog
            setDialog(createDialog(parent, "Retrieve"));

            getDialog().addWindowListener(
                new ClosableWindowListener() {
                    void close() {
                        setOption(CANCEL_OPTION);
                    }
                });
        }
        setOption(ERROR_OPTION);
        // The dialog is modal, so show() blocks until a ControlPanel button disposes it or the
        // window is closed.
        getDialog().show();
        return getOption();
    }

    /**
     * Rebuilds the list from the current panel state on every call, stores it in _urls and returns
     * it. A CAS encoding failure yields an empty array.
     */
    public NameURLPair[] getNameURLPairs() {
        switch (getServicePanel().getService()) {
            case CONE:
                CONEInputPanel panel = getCONEInputPanel();
                setNameURLPairs(getCONEURLs(panel.getServices(), panel.getRA(),
                  panel.getDec(), panel.getRadius()));
                break;
            case CAS:
                try {
                    setNameURLPairs(getCASURLs(getCASInputPanel().getQuery()));
                } catch (UnsupportedEncodingException e) {
                    ErrorPrompter.showErrorDialog(null,
                        "Problem enoding CAS query.", e);
                    setNameURLPairs(new NameURLPair[0]);
                }
                break;
        }
        return _urls;
    }

    /**
     * Clearing the field makes the next showRetrieveDialog build a fresh dialog.
     */
    public void dispose() {
        if (getDialog() != null) {
            getDialog().dispose();
            setDialog(null);
        }
    }

    public static String revision() {
        return "$Revision: 1.2 $";
    }

    /**
     * Yields one pair per service, in input order. Services whose URL is malformed are reported
     * and skipped, so the result can be shorter. Null services give an empty array.
     */
    protected NameURLPair[] getCONEURLs(SimpleResource[] services, double ra,
      double dec, double sr) {
        List urlList = new ArrayList();
        if (services != null) {
            int numURLs = services.length;
            for (int i=0; i<numURLs; i++) {
                // Runs of whitespace in the short name become one underscore. For example "Cat A"
                // with ra 10.5, dec -2.0 and sr 0.1 gives "Cat_A-RA_10.5-Dec_-2.0-Radius_0.1".
                // A null short name counts as "", as in CONEInputPanel.
                String shortName = services[i].getShortName();
                String name = (shortName == null ? "" : shortName).replaceAll(
                  "\\s+", "_") + "-RA_" + ra + "-Dec_" + dec + "-Radius_" + sr;
                String urlStr = services[i].getServiceURL();
                String queryStr;
                // Ensures a '?' exists, then adds '&' only if the URL doesn't already end in '?'
                // or '&'. A base "cone" becomes "cone?RA=10.5&DEC=-2.0&SR=0.1", "c?cat=1" gets
                // "&RA=...", and "c?cat=1&" gets "RA=...". Doubles use Double.toString, so a
                // radius of 0.0001 appears as "1.0E-4".
                if (urlStr.indexOf('?') == -1) {
                    urlStr = urlStr + "?";
                }
                queryStr = ((urlStr.endsWith("?") || urlStr.endsWith("&")) ?
                    "" : "&") + "RA=" + ra + "&DEC=" + dec + "&SR=" + sr;
                try {
                    urlList.add(new NameURLPair(name, new URL(urlStr +
                      queryStr)));
                } catch (MalformedURLException e) {
                    ErrorPrompter.showErrorDialog(null, "Malformed URL: " +
                        urlStr + queryStr + ".  Skipping.", e);
                }
            }
        }
        return (NameURLPair[])urlList.toArray(new NameURLPair[0]);
    }

    /**
     * Expects a query that is already URL-encoded, as CASInputPanel.getQuery returns it. Yields
     * one pair named "CAS", or none if the URL is malformed.
     */
    protected NameURLPair[] getCASURLs(String query) {
        String queryStr = "sqlcmd=" + query;
        List urlList = new ArrayList();
        try {
            urlList.add(new NameURLPair("CAS",
              new URL(CAS_URL + queryStr)));
        } catch (MalformedURLException e) {
            ErrorPrompter.showErrorDialog(null, "Malformed URL: " +
              CAS_URL + queryStr + ".  Skipping.", e);
        }
        return (NameURLPair[])urlList.toArray(new NameURLPair[0]);
    }

    protected JDialog createDialog(Component parent, String title)
        throws HeadlessException {
        // Uses parent itself if it is a Frame, otherwise its nearest Frame ancestor. A null parent
        // yields a null owner, which JDialog accepts.
        Frame frame = parent instanceof Frame ? (Frame)parent :
            (Frame)SwingUtilities.getAncestorOfClass(Frame.class, parent);

        // Modal (true), so showRetrieveDialog blocks until the dialog closes.
        JDialog dialog = new JDialog(frame, title, true);
        dialog.setContentPane(createContentPane());
        dialog.pack();
        // With a null parent, Swing centers the dialog on the screen.
        dialog.setLocationRelativeTo(parent);
        return dialog;
    }

    /**
     * Stacks the service chooser, a spacer, the swappable input area, another spacer and the
     * OK/Cancel row. The input area starts with the CONE panel to match ServicePanel's initial
     * CONE selection.
     */
    protected JComponent createContentPane() {
        JPanel pane = new JPanel();
        pane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));
        setControlPanel(new ControlPanel());
        // A 1x1 grid, so the one panel held at a time fills the whole area when the radio buttons
        // swap it.
        setInputPanel(new JPanel(new GridLayout(1, 1)));
        setServicePanel(new ServicePanel());
        pane.add(getServicePanel());
        pane.add(new Spacer());
        pane.add(getInputPanel());
        getInputPanel().add(getCONEInputPanel());
        pane.add(new Spacer());
        Box contentPane = new Box(BoxLayout.Y_AXIS);
        contentPane.add(pane);
        contentPane.add(getControlPanel());
        return contentPane;
    }

    protected JDialog getDialog() {
        return _dialog;
    }

    protected void setDialog(JDialog dialog) {
        _dialog = dialog;
    }

    protected ControlPanel getControlPanel() {
        return _controlPanel;
    }

    protected void setControlPanel(ControlPanel controlPanel) {
        _controlPanel = controlPanel;
    }

    protected ServicePanel getServicePanel() {
        return _servicePanel;
    }

    protected void setServicePanel(ServicePanel servicePanel) {
        _servicePanel = servicePanel;
    }

    protected JPanel getInputPanel() {
        return _inputPanel;
    }

    protected void setInputPanel(JPanel inputPanel) {
        _inputPanel = inputPanel;
    }

    protected int getOption() {
        return _option;
    }

    protected void setOption(int option) {
        _option = option;
    }

    protected RegistrySoap getRegistry() {
        return _registry;
    }

    protected void setRegistry(RegistrySoap registry) {
        _registry = registry;
    }

    protected CONEInputPanel getCONEInputPanel() {
        return _coneInputPanel;
    }

    protected void setCONEInputPanel(CONEInputPanel coneInputPanel) {
        _coneInputPanel = coneInputPanel;
    }

    protected CASInputPanel getCASInputPanel() {
        return _casInputPanel;
    }

    protected void setCASInputPanel(CASInputPanel casInputPanel) {
        _casInputPanel = casInputPanel;
    }

    protected void setNameURLPairs(NameURLPair[] urls) {
        _urls = urls;
    }

    /**
     * Null until the first showRetrieveDialog and again after dispose().
     */
    protected JDialog _dialog;

    protected ServicePanel _servicePanel;

    protected JPanel _inputPanel;

    protected ControlPanel _controlPanel;

    protected CONEInputPanel _coneInputPanel;

    protected CASInputPanel _casInputPanel;

    /**
     * Written by the button and window handlers, then read once the modal show() returns.
     */
    protected int _option;

    /**
     * Last result of getNameURLPairs; null before its first call.
     */
    protected NameURLPair[] _urls;

    /**
     * Stays null if every registry lookup failed, in which case the constructor throws.
     */
    protected RegistrySoap _registry;

    /**
     * Inner class, so its buttons store the option on the enclosing chooser. Each button disposes
     * the dialog, which ends the blocking show() call.
     */
    protected class ControlPanel extends JPanel
    {
        public ControlPanel() {
            setLayout(new FlowLayout());
            add(new JButton(new AbstractAction("OK") {
                    public void actionPerformed(ActionEvent e) {
                        setOption(APPROVE_OPTION);
                        getDialog().dispose();
                    }
                }));
            add(new JButton(new AbstractAction("Cancel") {
                    public void actionPerformed(ActionEvent e) {
                        setOption(CANCEL_OPTION);
                        getDialog().dispose();
                    }
                }));
        }
    }

    /**
     * Holds the CONE/CAS radio buttons that set _service and swap the enclosing chooser's input
     * panel, plus a SIAP checkbox row that starts disabled.
     */
    protected class ServicePanel extends JPanel
    {
        public ServicePanel() {
            // Two rows: the CONE button with its SIAP row, then the CAS button.
            super(new GridLayout(2, 1));
            _maxSRSpinner = new JSpinner(new SpinnerNumberModel(0., 0., 360.,
                1.));
            setBorder(BorderFactory.createEtchedBorder());
            setService(CONE);
            setIncludeSIAP(false);
            initPanel();
        }

        public int getService() {
            return _service;
        }

        public boolean includeSIAP() {
            return _includeSIAP;
        }

        public double getMaxSR() {
            return ((Number)_maxSRSpinner.getValue()).doubleValue();
        }

        protected void initPanel() {
            // removeAll comes first because the 1x1 input area must hold a single panel.
            // revalidate() resolves to the enclosing ServicePanel, since AbstractAction has no
            // such method.
            JRadioButton coneButton = new JRadioButton(new AbstractAction("CONE") {
                    public void actionPerformed(ActionEvent e) {
                        setService(CONE);
                        getInputPanel().removeAll();
                        getInputPanel().add(getCONEInputPanel());
                        revalidate();
                    }
                });
            JRadioButton casButton = new JRadioButton(
                new AbstractAction("CAS (VOTable output)") {
                    public void actionPerformed(ActionEvent e) {
                        setService(CAS);
                        getInputPanel().removeAll();
                        getInputPanel().add(getCASInputPanel());
                        revalidate();
                    }
                });
            // Flips the stored flag instead of reading the box state, so flag and box agree only
            // because both start false.
            JCheckBox siapBox = new JCheckBox(new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        setIncludeSIAP(!includeSIAP());
                    }
                });
            // Grouping makes the radio buttons mutually exclusive. CONE is preselected to match
            // setService(CONE) in the constructor.
            ButtonGroup serviceButtons = new ButtonGroup();
            serviceButtons.add(coneButton);
            serviceButtons.add(casButton);
            coneButton.setSelected(true);
            siapBox.setSelected(false);
            JPanel checkPanel = new DisablerPanel(new GridLayout(1, 2));
            checkPanel.add(new JLabel("Retrieve Image via SIAP: "));
            checkPanel.add(siapBox);
            JPanel conePanel = new JPanel();
            conePanel.setLayout(new BoxLayout(conePanel, BoxLayout.X_AXIS));
            conePanel.add(coneButton);
            conePanel.add(checkPanel);
            JPanel casPanel = new DisablerPanel();
            casPanel.setLayout(new BoxLayout(casPanel, BoxLayout.X_AXIS));
            casPanel.add(casButton);
            casPanel.setAlignmentX(0.0f);
            casButton.setAlignmentX(0.0f);
            // Because checkPanel is a DisablerPanel, this also disables its label and checkbox.
            checkPanel.setEnabled(false);
            add(conePanel);
            add(casPanel);
        }

        protected void setService(int service) {
            _service = service;
        }

        protected void setIncludeSIAP(boolean includeSIAP) {
            _includeSIAP = includeSIAP;
        }

        protected int _service;

        protected boolean _includeSIAP;

        protected final JSpinner _maxSRSpinner;
    }

    /**
     * JPanel whose setEnabled also reaches its children; its four constructors mirror JPanel's.
     */
    protected static class DisablerPanel extends JPanel
    {
        public DisablerPanel() {
            super();
        }

        public DisablerPanel(boolean isDoubleBuffered) {
            super(isDoubleBuffered);
        }

        public DisablerPanel(LayoutManager layout) {
            super(layout);
        }

        public DisablerPanel(LayoutManager layout, boolean isDoubleBuffered) {
            super(layout, isDoubleBuffered);
        }

        /**
         * In addition to calling JComponent.setEnabled(), recurses into
         * any nested child components and calls their setEnabled() methods
         * as well.
         */
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            Component[] comps = getComponents();
            int numComps = comps.length;
            for (int i=0; i<numComps; i++) {
                comps[i].setEnabled(enabled);
            }
        }
    }

    /**
     * A scrollable free-text query area inside a 1x1 grid.
     */
    protected static class CASInputPanel extends JPanel
    {
        public CASInputPanel() {
            super(new GridLayout(1, 1));
            add(new JScrollPane(_queryField));
        }

        /**
         * Encodes the whole text as UTF-8 form data, e.g. "select top 1" becomes "select+top+1"
         * and '=' becomes "%3D". UTF-8 support is required on every Java platform.
         */
        public String getQuery() throws UnsupportedEncodingException {
            return URLEncoder.encode(_queryField.getText(), "UTF-8");
        }

        protected final JTextArea _queryField = new JTextArea();
    }

    /**
     * Lists registry resources under the label "shortName - title" in a TreeMap, so the JList
     * shows them sorted. Labels that collide keep only the last resource. A trimmed null short
     * name counts as "", and a null title prints as "null".
     */
    protected static class CONEInputPanel extends JPanel
    {
        public CONEInputPanel(SimpleResource[] services) {
            String shortName;
            if (services != null) {
                for (int i=0; i<services.length; i++) {
                    shortName = services[i].getShortName();
                    shortName = (shortName == null ? "" : shortName.trim());
                    _services.put(shortName + " - " + services[i].getTitle(),
                      services[i]);
                }
            }
            initPanel();
        }

        /**
         * Maps each selected label back to its resource in list order. An empty selection gives an
         * empty array.
         */
        public SimpleResource[] getServices() {
            List resourceList = new ArrayList();
            Object[] keys = _serviceList.getSelectedValues();
            int numKeys = keys.length;
            for (int i=0; i<numKeys; i++) {
                resourceList.add(_services.get(keys[i]));
            }
            return (SimpleResource[])resourceList.toArray(new
              SimpleResource[0]);
        }

        public double getRA() {
            return ((Number)_raSpinner.getValue()).doubleValue();
        }

        public double getDec() {
            return ((Number)_decSpinner.getValue()).doubleValue();
        }

        public double getRadius() {
            return ((Number)_radiusSpinner.getValue()).doubleValue();
        }

        /**
         * Skips initPanel, so _serviceList stays null and no rows exist until initPanel runs.
         */
        protected CONEInputPanel() {}

        protected void initPanel() {
            // Built from the TreeMap's keys, so list order matches the sorted labels; five rows
            // show before scrolling.
            _serviceList = new JList(_services.keySet().toArray());
            _serviceList.setVisibleRowCount(5);
            setBorder(BorderFactory.createEtchedBorder());
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            JPanel row = new JPanel(new FlowLayout());
            row.add(new JLabel("Service: "));
            row.add(new JScrollPane(_serviceList));
            add(row);
            row = new JPanel(new FlowLayout());
            row.add(new JLabel("RA: "));
            row.add(_raSpinner);
            add(row);
            row = new JPanel(new FlowLayout());
            row.add(new JLabel("Dec: "));
            row.add(_decSpinner);
            add(row);
            row = new JPanel(new FlowLayout());
            row.add(new JLabel("Radius: "));
            row.add(_radiusSpinner);
            add(row);

        }

        protected void resetMaxSR(double maxSR) {}

        protected JList _serviceList;

        /**
         * RA spinner: 0 to 360, starting at 0, step 1.
         */
        protected final JSpinner _raSpinner =
          new JSpinner(new SpinnerNumberModel(0., 0., 360., 1.));

        /**
         * Dec spinner: -90 to 90, starting at 0, step 1.
         */
        protected final JSpinner _decSpinner =
          new JSpinner(new SpinnerNumberModel(0., -90., 90., 1.));

        /**
         * Radius spinner: 0 to 90, starting at 0, step 1.
         */
        protected final JSpinner _radiusSpinner =
          new JSpinner(new SpinnerNumberModel(0., 0., 90., 1.));

        /**
         * Label-to-resource map, filled before initPanel so the list can be built from its keys.
         */
        protected final Map _services = new TreeMap();
    }

    /**
     * Fixed 10-pixel vertical gap with zero width, inserted between sections of the BoxLayout
     * pane.
     */
    class Spacer extends JComponent
    {
        public Dimension getPreferredSize() {
            return getMinimumSize();
        }

        public Dimension getMinimumSize() {
            return new Dimension(0, 10);
        }
    }
}
