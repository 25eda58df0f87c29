package ish.view.components;

public class TextAreaWithLabel extends CustomComponent {
}
