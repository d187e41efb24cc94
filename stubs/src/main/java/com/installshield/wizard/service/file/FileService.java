// Stand-in for the installer framework's file service, over java.io. Paths are used as they are
// given, like the beans' own java.io calls use them: on Linux a Windows path such as
// C:\vxml\envsetup.bat is one file name in the working folder. A directory's contents are its
// real entries and the names that begin with its path and a backslash.
package com.installshield.wizard.service.file;

import com.installshield.wizard.service.ServiceException;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class FileService {
    public static final String NAME = "fileService";

    public boolean fileExists(String path) throws ServiceException {
        return new File(path).exists();
    }

    public boolean isDirectory(String path) throws ServiceException {
        return new File(path).isDirectory();
    }

    public void createDirectory(String path) throws ServiceException {
        File f = new File(path);
        if (!f.mkdirs() && !f.isDirectory())
            throw new ServiceException("cannot create directory " + path);
        System.out.println("   file: created directory " + path);
    }

    public void deleteFile(String path) throws ServiceException {
        if (!new File(path).isFile() || !new File(path).delete())
            throw new ServiceException("cannot delete file " + path);
        System.out.println("   file: deleted " + path);
    }

    public String getParent(String path) throws ServiceException {
        return new File(path).getParent();
    }

    public void deleteDirectory(String path, boolean onlyIfEmpty, boolean recursive) throws ServiceException {
        File dir = new File(path);
        if (!dir.exists())
            throw new ServiceException("no directory " + path);
        List<File> contents = new ArrayList<>();
        File[] real = dir.listFiles();
        if (real != null)
            contents.addAll(List.of(real));
        // Unlike the framework's service, this also collects the files beside the directory whose
        // names start with its name and a backslash. They are deleted along with it when recursive
        // is set and onlyIfEmpty is not.
        File[] near = dir.getAbsoluteFile().getParentFile().listFiles();
        for (File f : near)
            if (f.getName().startsWith(dir.getName() + "\\"))
                contents.add(f);
        if (!contents.isEmpty() && (onlyIfEmpty || !recursive))
            throw new ServiceException("directory not empty: " + path);
        for (File f : contents)
            delete(f);
        if (!dir.delete())
            throw new ServiceException("cannot delete directory " + path);
        System.out.println("   file: deleted directory " + path + (contents.isEmpty() ? "" : " and " + contents.size() + " entries in it"));
    }

    private static void delete(File f) {
        File[] inner = f.listFiles();
        if (inner != null)
            for (File g : inner)
                delete(g);
        f.delete();
    }

    public void copyFile(String from, String to, boolean overwrite) throws ServiceException {
        try {
            if (overwrite)
                Files.copy(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
            else
                Files.copy(new File(from).toPath(), new File(to).toPath());
        } catch (IOException e) {
            throw new ServiceException("cannot copy " + from + " to " + to + ": " + e);
        }
        System.out.println("   file: copied " + from + " to " + to);
    }

    public void createAsciiFile(String path, String[] lines) throws ServiceException {
        try (PrintWriter out = new PrintWriter(new FileWriter(path))) {
            for (String line : lines)
                out.println(line);
        } catch (IOException e) {
            throw new ServiceException("cannot write " + path + ": " + e);
        }
    }

    /** Free bytes on the partition that holds the path, or its nearest existing parent. */
    public long getPartitionFreeSpace(String path) throws ServiceException {
        File f = new File(path).getAbsoluteFile();
        while (f != null && !f.exists())
            f = f.getParentFile();
        if (f == null)
            throw new ServiceException("no partition for " + path);
        return f.getUsableSpace();
    }
}
