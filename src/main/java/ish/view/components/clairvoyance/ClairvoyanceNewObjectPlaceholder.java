package ish.view.components.clairvoyance;

public class ClairvoyanceNewObjectPlaceholder  {
}
