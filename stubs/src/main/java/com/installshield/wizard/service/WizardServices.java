// Stand-in for the installer framework's wizard services: the services by name, stored values,
// questions put to the user (answered by the stand-in Wizard's script) and the string tokens
// $P(product property), $D(directory) and $L(bundle, key, args...).
package com.installshield.wizard.service;

import com.installshield.product.service.product.ProductService;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizard.service.system.SystemUtilService;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WizardServices {
    private final Map<String, Object> services = new HashMap<>();
    private final Map<String, Object> values = new HashMap<>();
    private final ProductService product;

    /** The registry, environment and product tree are kept in files in the folder given. */
    public WizardServices(File folder) {
        product = new ProductService(new File(folder, "product.properties"));
        services.put(FileService.NAME, new FileService());
        services.put(SystemUtilService.NAME, new SystemUtilService(new File(folder, "environment.properties")));
        services.put(Win32RegistryService.NAME, new Win32RegistryService(new File(folder, "registry.properties")));
        services.put(ProductService.NAME, product);
    }

    public void putService(String name, Object service) {
        services.put(name, service);
    }

    public Object getService(String name) throws ServiceException {
        Object s = services.get(name);
        if (s == null)
            throw new ServiceException("no service " + name);
        return s;
    }

    public Object getValue(String name) {
        return values.get(name);
    }

    public void setValue(String name, Object value) {
        values.put(name, value);
    }

    public Object getUserInput(String title, String message, Object[] options, Object defaultOption)
            throws ServiceException {
        String[] labels = new String[options.length];
        int def = 0;
        for (int i = 0; i < options.length; i++) {
            labels[i] = String.valueOf(options[i]);
            if (options[i].equals(defaultOption))
                def = i;
        }
        return options[Wizard.ask(title, message, labels, def)];
    }

    public String resolveString(String s) {
        if (s == null)
            return null;
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < s.length()) {
            int at = s.indexOf('$', i);
            int close = at < 0 ? -1 : closing(s, at + 2);
            if (at < 0 || close < 0 || "PDL".indexOf(s.charAt(at + 1)) < 0) {
                out.append(s, i, at < 0 ? s.length() : at + 1);
                i = at < 0 ? s.length() : at + 1;
                continue;
            }
            out.append(s, i, at);
            out.append(token(s.charAt(at + 1), s.substring(at + 3, close)));
            i = close + 1;
        }
        return out.toString();
    }

    /** Index of the ')' that closes the '(' at open, or -1. */
    private static int closing(String s, int open) {
        if (open >= s.length() || s.charAt(open) != '(')
            return -1;
        int depth = 0;
        for (int i = open; i < s.length(); i++) {
            if (s.charAt(i) == '(')
                depth++;
            else if (s.charAt(i) == ')' && --depth == 0)
                return i;
        }
        return -1;
    }

    private String token(char kind, String inner) {
        List<String> parts = new ArrayList<>();
        int depth = 0, start = 0;
        for (int i = 0; i < inner.length(); i++) {
            char c = inner.charAt(i);
            if (c == '(')
                depth++;
            else if (c == ')')
                depth--;
            else if (c == ',' && depth == 0) {
                parts.add(resolveString(inner.substring(start, i)).trim());
                start = i + 1;
            }
        }
        parts.add(resolveString(inner.substring(start)).trim());
        switch (kind) {
            case 'P':
                Object v = product.get(parts.get(0));
                return v == null ? "" : v.toString();
            case 'D':
                // Only the name lib gives a folder here, and it is a fixed Linux path. Every other
                // directory name gives an empty string, whereas the framework resolves its other
                // directory names to real folders too.
                return parts.get(0).equals("lib") ? "/usr/lib" : "";  // the system library folder
            default:
                String[] args = parts.subList(2, parts.size()).toArray(new String[0]);
                return LocalizedStringResolver.resolve(parts.get(0), parts.get(1), args);
        }
    }
}
