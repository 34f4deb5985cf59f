package contracts;

public class GetImageContract {
}
