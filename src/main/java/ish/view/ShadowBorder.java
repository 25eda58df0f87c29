package ish.view;

public class ShadowBorder extends javax.swing.border.AbstractBorder {
}
