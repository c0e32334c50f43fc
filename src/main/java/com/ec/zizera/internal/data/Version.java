/*
 * Represents a dotted version string of two or three numbers and orders versions numerically. The
 * constructor validates the format and stores the text together with the major, minor and patch
 * fields. compareTo, equals and hashCode instead reparse the stored text through getRevisions,
 * which treats a missing patch as 0, so "1.2" and "1.2.0" compare equal and hash alike.
 * compareMajor, compareMinor and comparePatch each compare a single component.
 */
package com.ec.zizera.internal.data;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Custom model version format
 */
public class Version implements Comparable<Version>, Serializable {

    private static final long serialVersionUID = 1L;

    private String           version;

    public int               major;
    public int               minor;
    public int               patch;

    public Version(String version) {
        if (version == null)
            throw new IllegalArgumentException("Version can not be null");
        if (!version.matches("(\\d+)\\.(\\d+)(\\.(\\d+))?"))
            throw new IllegalArgumentException("Invalid version format");
        this.version = version;
        String split[] = version.split("\\.");
        int maj = 0;
        int min = 0;
        int pat = 0;
        if (split.length > 0 && split[0] != null)
            maj = Integer.parseInt(split[0]);
        if (split.length > 1 && split[1] != null)
            min = Integer.parseInt(split[1]);
        if (split.length > 2 && split[2] != null)
            pat = Integer.parseInt(split[2]);

        major = maj;
        minor = min;
        patch = pat;
    }

    @Override
    public int compareTo(Version that) {
        if (that == null)
            return 1;
        // use vector comparison
        int[] thisParts = getRevisions(this.version);
        int[] thatParts = getRevisions(that.version);
        // getRevisions always returns three entries, so the loop walks major, minor and patch in
        // order and the first difference decides. Example: 1.10 against 1.9 is positive because 10
        // > 9.
        int length = Math.max(thisParts.length, thatParts.length);
        for (int i = 0; i < length; i++) {
            int thisPart = Integer.valueOf(thisParts[i]);
            int thatPart = Integer.valueOf(thatParts[i]);
            if (thisPart != thatPart) {
                return Integer.valueOf(thisParts[i]).compareTo(
                        Integer.valueOf(thatParts[i]));
            }
        }
        return 0;
    }

    public int compareMajor(Version comparedTo) {
        if (major == comparedTo.major)
            return 0;
        else if (major > comparedTo.major)
            return 1;
        return -1;
    }

    public int compareMinor(Version comparedTo) {
        if (minor == comparedTo.minor)
            return 0;
        else if (minor > comparedTo.minor)
            return 1;
        return -1;
    }

    public int comparePatch(Version comparedTo) {
        if (patch == comparedTo.patch)
            return 0;
        else if (patch > comparedTo.patch)
            return 1;
        return -1;
    }

    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (object == null)
            return false;
        if (this.getClass() != object.getClass())
            return false;
        Version that = (Version) object;
        // Equality follows compareTo, so "1.2" equals "1.2.0" even though get returns different
        // text for them.
        return this.compareTo(that) == 0;
    }

    @Override
    public int hashCode() {
        int[] parts = getRevisions(this.version);
        // Example: "1.2" and "1.2.0" both give (1*31+2)*31+0 = 1023, which keeps hashCode
        // consistent with equals.
        return (parts[0] * 31 + parts[1]) * 31 + parts[2];
    }

    public final String get() {
        return version;
    }

    /**
     * Parses a version string into major, minor and patch numbers;
     * a missing patch is 0.
     */
    private int[] getRevisions(String version) {
        Pattern pattern = Pattern.compile("(\\d+)\\.(\\d+)(\\.(\\d+))?");
        Matcher matcher = pattern.matcher(version);

        if (!matcher.matches())
            throw new IllegalArgumentException("Malformed FW version");
        int[] versions = new int[3];
        versions[0] = Integer.parseInt(matcher.group(1));
        versions[1] = Integer.parseInt(matcher.group(2));
        // Group 4 holds the patch digits inside the optional third group and is null when the
        // patch is absent.
        versions[2] = matcher.group(4) != null ? Integer.parseInt(matcher
                .group(4)) : 0;
        return versions;
    }
}
