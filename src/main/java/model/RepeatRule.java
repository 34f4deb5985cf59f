package model;

public class RepeatRule {
}
