package ish.view.components;

public class DynamicLabel extends CustomComponent {
}
