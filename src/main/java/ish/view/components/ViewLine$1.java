package ish.view.components;
