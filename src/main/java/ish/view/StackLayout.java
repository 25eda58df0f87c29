package ish.view;

public class StackLayout implements java.awt.LayoutManager2 {
}
