package ish.view.components;

public class TextFieldWithLabel extends CustomComponent {
}
