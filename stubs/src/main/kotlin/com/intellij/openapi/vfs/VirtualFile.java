// Stand-in for the IntelliJ Platform's virtual file: wraps a java.io.File on disk.
package com.intellij.openapi.vfs;

import com.intellij.openapi.util.UserDataHolderBase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

public class VirtualFile extends UserDataHolderBase {
    public static final VirtualFile[] EMPTY_ARRAY = new VirtualFile[0];
    private File file;

    public VirtualFile(File file) {
        this.file = file.getAbsoluteFile().toPath().normalize().toFile();
    }

    public String getName() {
        return file.getName();
    }

    public String getNameWithoutExtension() {
        String name = getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public String getExtension() {
        String name = getName();
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : null;
    }

    public String getPath() {
        return file.getPath().replace(File.separatorChar, '/');
    }

    public VirtualFile getParent() {
        File parent = file.getParentFile();
        return parent == null ? null : LocalFileSystem.getInstance().findFileByIoFile(parent);
    }

    public VirtualFile[] getChildren() {
        File[] files = file.listFiles();
        if (files == null) return EMPTY_ARRAY;
        Arrays.sort(files, Comparator.comparing(File::getName));
        return Arrays.stream(files).map(f -> LocalFileSystem.getInstance().findFileByIoFile(f)).toArray(VirtualFile[]::new);
    }

    public VirtualFile findChild(String name) {
        File child = new File(file, name);
        return child.exists() ? LocalFileSystem.getInstance().findFileByIoFile(child) : null;
    }

    public VirtualFile findFileByRelativePath(String relativePath) {
        File child = new File(file, relativePath);
        return child.exists() ? LocalFileSystem.getInstance().findFileByIoFile(child) : null;
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public boolean isWritable() {
        return file.canWrite();
    }

    public boolean exists() {
        return file.exists();
    }

    public long getModificationStamp() {
        // Built from disk time and size, so a same-length rewrite within one timestamp tick keeps
        // the stamp; the IntelliJ Platform's stamp changes on every content change.
        return file.lastModified() ^ file.length();
    }

    public long getTimeStamp() {
        return file.lastModified();
    }

    public long getLength() {
        return file.length();
    }

    public InputStream getInputStream() throws IOException {
        return Files.newInputStream(file.toPath());
    }

    public byte[] contentsToByteArray() throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    /**
     * No write action is checked here, nor in delete or rename; the IntelliJ Platform requires one
     * for each of these changes.
     */
    public void setBinaryContent(byte[] content) throws IOException {
        Files.write(file.toPath(), content);
    }

    /** Deletes the file (a folder with its contents) on disk. */
    public void delete(Object requestor) throws IOException {
        try (var paths = Files.walk(file.toPath())) {
            for (var path : paths.sorted(Comparator.reverseOrder()).toList()) Files.delete(path);
        }
    }

    /** Renames the file on disk; this object then stands for the renamed file. */
    public void rename(Object requestor, String newName) throws IOException {
        File renamed = new File(file.getParentFile(), newName);
        Files.move(file.toPath(), renamed.toPath());
        file = renamed;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VirtualFile && ((VirtualFile) o).file.equals(file);
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }

    @Override
    public String toString() {
        return "file://" + getPath();
    }
}
