package ish.view.components;

public class PopupMenu extends javax.swing.JPopupMenu {
}
