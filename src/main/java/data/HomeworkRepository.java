package data;

public class HomeworkRepository {
}
