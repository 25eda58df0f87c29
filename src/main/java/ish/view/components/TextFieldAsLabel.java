package ish.view.components;

public class TextFieldAsLabel extends javax.swing.JTextField {
}
