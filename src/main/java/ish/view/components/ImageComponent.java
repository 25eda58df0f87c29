package ish.view.components;

public class ImageComponent extends CustomComponent {
}
