// Stand-in for Firebase ML Kit's recognized-text result: a small working replacement.
package com.google.firebase.ml.vision.text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseVisionText {
    private final String text;
    private final List<TextBlock> blocks;

    public FirebaseVisionText(String text, List<TextBlock> blocks) {
        this.text = text;
        this.blocks = Collections.unmodifiableList(new ArrayList<>(blocks));
    }

    public String getText() {
        return text;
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
                addBlock(blocks, lines);
                lines = new ArrayList<>();
            } else {
                lines.add(new Line(line));
            }
        }
        addBlock(blocks, lines);
        StringBuilder all = new StringBuilder();
        for (TextBlock b : blocks) {
            if (all.length() > 0) all.append('\n');
            all.append(b.getText());
        }
        return new FirebaseVisionText(all.toString(), blocks);
    }

    private static void addBlock(List<TextBlock> blocks, List<Line> lines) {
        if (lines.isEmpty()) return;
        StringBuilder sb = new StringBuilder();
        for (Line l : lines) {
            if (sb.length() > 0) sb.append('\n');
            sb.append(l.getText());
        }
        blocks.add(new TextBlock(sb.toString(), lines));
    }

    public static class TextBlock {
        private final String text;
        private final List<Line> lines;

        TextBlock(String text, List<Line> lines) {
            this.text = text;
            this.lines = Collections.unmodifiableList(new ArrayList<>(lines));
        }

        public String getText() {
            return text;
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
