package data;

public class HomeworkItem {
}
