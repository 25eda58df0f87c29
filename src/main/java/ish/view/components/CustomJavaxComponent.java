package ish.view.components;

public interface CustomJavaxComponent extends CustomComponentInterface {
}
