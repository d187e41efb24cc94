// Stand-in for the installer framework's Wizard: the host that runs an installer's beans in
// sequence. It builds every bean (so that they register their custom services), then runs each
// bean whose conditions hold: a panel gets initialize, createUI, entered, queryExit and execute;
// an action gets execute; a product action gets install or uninstall. A scripted user types into
// a page's text field and answers the dialogs that offer a choice.
//
//   java com.installshield.wizard.Wizard install|uninstall SEQUENCE-FILE
//
// runs in the working folder, which also keeps the stand-in registry, environment changes and
// product tree. The sequence file has one entry a line ('#' starts a comment):
//   CLASS [property=value ...] [if=CONDITION-CLASS] [if=!CONDITION-CLASS]
//   type TEXT        typed into the page of the panel above before each press of Next
//   answer N         the button (from 0) chosen in the next dialog that offers a choice
//   product name=value ...   properties of the product tree
// At the end of an install each product action's properties are kept in the product's store,
// under the action's class name and number among that class's actions in the sequence
// (EnvironmentVariableUpdate2.operation); the uninstall restores them into its action of the same
// class and number before running it.
package com.installshield.wizard;

import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.awt.AWTWizardUI;
import com.installshield.wizard.service.Store;
import com.installshield.wizard.service.WizardServices;
import java.awt.Component;
import java.awt.Container;
import java.awt.Label;
import java.awt.TextComponent;
import java.awt.event.TextEvent;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.swing.AbstractButton;

public class Wizard {
    private static final LinkedList<Integer> answers = new LinkedList<>();
    private final WizardServices services;
    private final List<Step> steps = new ArrayList<>();

    /** A bean of the sequence with its conditions and the text typed on its page. */
    static class Step {
        Object bean;
        String id;
        List<String> conditions = new ArrayList<>();
        LinkedList<String> typed = new LinkedList<>();
    }

    public Wizard(WizardServices services) {
        this.services = services;
    }

    public WizardServices getServices() {
        return services;
    }

    public static void main(String[] args) throws Exception {
        File folder = new File(".");
        Wizard wizard = new Wizard(new WizardServices(folder));
        wizard.load(new File(args[1]));
        Runtime.getRuntime().addShutdownHook(new Thread(() -> printStores(folder)));
        wizard.run(args[0].equals("install"));
        System.exit(0);
    }

    void load(File sequence) throws Exception {
        for (String line : Files.readAllLines(sequence.toPath())) {
            line = line.replaceFirst("^\\s*#.*", "").trim();
            if (line.equals(""))
                continue;
            String[] words = line.split("\\s+(?=[A-Za-z.]+=)");
            if (line.startsWith("type "))
                steps.get(steps.size() - 1).typed.add(line.substring(5).trim());
            else if (line.startsWith("answer "))
                answers.add(Integer.valueOf(line.substring(7).trim()));
            else if (words[0].equals("product"))
                for (String w : Arrays.asList(words).subList(1, words.length))
                    ((ProductService) services.getService(ProductService.NAME)).setProductBeanProperty(
                            "/product.xml", null, w.substring(0, w.indexOf('=')), w.substring(w.indexOf('=') + 1));
            else {
                Step step = new Step();
                step.bean = Class.forName(words[0]).getConstructor().newInstance();
                if (step.bean instanceof ProductAction)
                    step.id = step.bean.getClass().getSimpleName()
                            + (steps.stream().filter(s -> s.bean.getClass() == step.bean.getClass()).count() + 1);
                for (String w : Arrays.asList(words).subList(1, words.length)) {
                    String name = w.substring(0, w.indexOf('=')), value = w.substring(w.indexOf('=') + 1);
                    if (name.equals("if"))
                        step.conditions.add(value);
                    else
                        setProperty(step.bean, name, value);
                }
                steps.add(step);
            }
        }
    }

    private static void setProperty(Object bean, String name, String value) throws Exception {
        for (PropertyDescriptor pd : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors())
            if (pd.getName().equals(name)) {
                PropertyEditor editor = PropertyEditorManager.findEditor(pd.getPropertyType());
                editor.setAsText(value);
                pd.getWriteMethod().invoke(bean, editor.getValue());
                return;
            }
        throw new IllegalArgumentException(bean.getClass().getName() + " has no property " + name);
    }

    /** Builds the beans, then runs them; stops where a page cannot be left. */
    public void run(boolean install) {
        AWTWizardUI ui = new AWTWizardUI();
        WizardBeanEvent event = new WizardBeanEvent(this, ui);
        WizardBuilderSupport support = new WizardBuilderSupport(services);
        ProductBuilderSupport productSupport = new ProductBuilderSupport(services);
        for (Step step : steps) {
            if (step.bean instanceof WizardBean) {
                WizardBean bean = (WizardBean) step.bean;
                bean.setWizard(this, bean.getClass().getSimpleName());
                call(step.bean, "build", () -> bean.build(support));
            } else {
                ProductAction action = (ProductAction) step.bean;
                action.setServices(services);
                call(step.bean, "build", () -> action.build(productSupport));
            }
        }
        for (Step step : steps) {
            String name = step.bean.getClass().getSimpleName();
            if (!conditionsHold(step)) {
                System.out.println("-- " + name + ": skipped, its condition is false");
                continue;
            }
            System.out.println("== " + name);
            if (step.bean instanceof WizardPanel) {
                WizardPanel panel = (WizardPanel) step.bean;
                if (!runPanel(panel, step, ui, event)) {
                    System.out.println("-- the wizard stops on " + name);
                    return;
                }
            } else if (step.bean instanceof WizardAction)
                call(step.bean, "execute", () -> ((WizardAction) step.bean).execute(event));
            else if (install)
                call(step.bean, "install", () -> ((ProductAction) step.bean).install(new ProductActionSupport()));
            else {
                call(step.bean, "restore", () -> restore(step));
                call(step.bean, "uninstall", () -> ((ProductAction) step.bean).uninstall(new ProductActionSupport()));
            }
        }
        if (install)
            call(this, "keep", this::keep);
    }

    /** Keeps each product action's properties with the product's store, for the uninstall. */
    private void keep() throws Exception {
        ProductService product = (ProductService) services.getService(ProductService.NAME);
        for (Step step : steps)
            if (step.id != null)
                for (PropertyDescriptor pd : Introspector.getBeanInfo(step.bean.getClass()).getPropertyDescriptors()) {
                    PropertyEditor editor = PropertyEditorManager.findEditor(pd.getPropertyType());
                    Object value = pd.getReadMethod() == null || pd.getWriteMethod() == null || editor == null
                            ? null : pd.getReadMethod().invoke(step.bean);
                    if (value != null) {
                        editor.setValue(value);
                        product.setProperty(step.id + "." + pd.getName(), editor.getAsText());
                    }
                }
        product.save();
    }

    /** Restores into a product action the properties that the install kept. */
    private void restore(Step step) throws Exception {
        ProductService product = (ProductService) services.getService(ProductService.NAME);
        for (String key : product.stringPropertyNames())
            if (key.startsWith(step.id + "."))
                setProperty(step.bean, key.substring(step.id.length() + 1), product.getProperty(key));
    }

    private boolean conditionsHold(Step step) {
        for (String c : step.conditions) {
            boolean negated = c.startsWith("!");
            boolean[] holds = new boolean[1];
            call(step.bean, "condition", () -> {
                WizardBeanCondition condition = (WizardBeanCondition) Class.forName(c.substring(negated ? 1 : 0))
                        .getConstructor().newInstance();
                condition.setWizardBean((WizardBean) step.bean);
                holds[0] = condition.evaluateTrueCondition();
                System.out.println("   condition " + condition.defaultName() + ": " + holds[0]);
            });
            if (holds[0] == negated)
                return false;
        }
        return true;
    }

    private boolean runPanel(WizardPanel panel, Step step, AWTWizardUI ui, WizardBeanEvent event) {
        call(panel, "initialize", panel::initialize);
        ui.show(panel);
        call(panel, "createUI", () -> panel.createUI(event));
        if (!panel.getTitle().equals(""))
            System.out.println("   title: " + resolve(panel.getTitle()));
        if (!panel.getDescription().equals(""))
            System.out.println("   description: " + resolve(panel.getDescription()));
        List<String> texts = new ArrayList<>();
        texts(panel.getContentPane(), texts);
        if (!texts.isEmpty())
            System.out.println("   page: " + String.join(" | ", texts));
        call(panel, "entered", () -> panel.entered(event));
        while (true) {
            if (!step.typed.isEmpty())
                type(panel.getContentPane(), step.typed.removeFirst());
            if (!ui.getNavigationController().next().isEnabled())
                System.out.println("   Next is disabled; the script presses it all the same");
            boolean[] leave = new boolean[1];
            call(panel, "queryExit", () -> leave[0] = panel.queryExit(event));
            System.out.println("   Next: " + (leave[0] ? "page left" : "page stays"));
            if (leave[0])
                break;
            if (step.typed.isEmpty())
                return false;
        }
        call(panel, "execute", () -> panel.execute(event));
        return true;
    }

    private String resolve(String s) {
        return services.resolveString(s);
    }

    private static void texts(Component c, List<String> out) {
        if (c instanceof Label && !((Label) c).getText().trim().equals(""))
            out.add(((Label) c).getText().trim());
        else if (c instanceof AbstractButton)
            out.add((((AbstractButton) c).isSelected() ? "[x] " : "[ ] ") + ((AbstractButton) c).getText()
                    + (c.isEnabled() ? "" : " (disabled)"));
        else if (c instanceof TextComponent)
            out.add("[" + ((TextComponent) c).getText() + "]");
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                texts(child, out);
    }

    /** Types the text into the page's first text field. */
    private static boolean type(Component c, String text) {
        if (c instanceof TextComponent) {
            System.out.println("   typed: " + text);
            ((TextComponent) c).setText(text);
            c.dispatchEvent(new TextEvent(c, TextEvent.TEXT_VALUE_CHANGED));
            return true;
        }
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                if (type(child, text))
                    return true;
        return false;
    }

    interface Call {
        void run() throws Exception;
    }

    private static void call(Object bean, String what, Call call) {
        try {
            call.run();
        } catch (Throwable e) {
            System.out.println("   " + what + " failed: " + e);
        }
    }

    /** Shows a dialog to the scripted user; a choice comes from the script, else the default. */
    public static int ask(String title, String message, String[] buttons, int defaultButton) {
        int chosen = buttons.length > 1 && !answers.isEmpty() ? answers.removeFirst() : defaultButton;
        System.out.println("   dialog \"" + title + "\": " + message.trim().replaceAll("\\s*\n\\s*", " / ")
                + " " + Arrays.toString(buttons) + " -> " + buttons[chosen]);
        return chosen;
    }

    public static void log(Object source, String type, Object message) {
        String from = source instanceof Class ? ((Class) source).getSimpleName() : source.getClass().getSimpleName();
        System.out.println("   log " + type + " " + from + ": " + message);
    }

    private static void printStores(File folder) {
        for (String store : new String[] {"registry", "environment", "product"}) {
            File f = new File(folder, store + ".properties");
            Map<Object, Object> entries = new TreeMap<>(f.exists() ? new Store(f) : Map.of());
            if (store.equals("registry")) {
                long keys = entries.keySet().stream().filter(k -> k.toString().startsWith("key ")).count();
                System.out.println("-- registry: " + keys + " keys, " + (entries.size() - keys) + " values");
                continue;
            }
            System.out.println("-- " + store + ":");
            entries.forEach((k, v) -> System.out.println("   " + k + (v.equals("") ? "" : " = " + v)));
        }
        System.out.println("-- files:");
        String[] names = folder.list();
        Arrays.sort(names);
        for (String n : names)
            if (!n.matches("(registry|environment|product)\\.properties"))
                System.out.println("   " + n + (new File(folder, n).isDirectory() ? " (directory)" : ""));
    }
}
