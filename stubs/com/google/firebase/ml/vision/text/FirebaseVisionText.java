// Stand-in for Firebase ML Kit's recognized-text result: a small working replacement.
package com.google.firebase.ml.vision.text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseVisionText {
    private final List<TextBlock> blocks;

    public FirebaseVisionText(List<TextBlock> blocks) {
        this.blocks = Collections.unmodifiableList(new ArrayList<>(blocks));
    }

    public List<TextBlock> getTextBlocks() {
        return blocks;
    }

    // Blocks are paragraphs separated by blank lines; lines are the non-blank lines, trimmed.
    static FirebaseVisionText parse(String output) {
        List<TextBlock> blocks = new ArrayList<>();
        List<Line> lines = new ArrayList<>();
        for (String raw : output.split("\r?\n", -1)) {
            String line = raw.trim();
            if (line.isEmpty()) {
                if (!lines.isEmpty()) blocks.add(new TextBlock(lines));
                lines = new ArrayList<>();
            } else {
                lines.add(new Line(line));
            }
        }
        if (!lines.isEmpty()) blocks.add(new TextBlock(lines));
        return new FirebaseVisionText(blocks);
    }

    public static class TextBlock {
        private final List<Line> lines;

        TextBlock(List<Line> lines) {
            this.lines = Collections.unmodifiableList(lines);
        }

        public List<Line> getLines() {
            return lines;
        }
    }

    public static class Line {
        private final String text;

        Line(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }
}
