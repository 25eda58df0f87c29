package ish.view.components;

public class TagsComponent extends CustomComponent {
}
