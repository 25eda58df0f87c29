package ish.view;

public class CopyAndPasteUtil  {
}
