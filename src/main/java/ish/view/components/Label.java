package ish.view.components;

public class Label extends javax.swing.JLabel {
}
