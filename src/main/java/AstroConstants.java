/**
 * Every array holds 12 entries, indexed 0..11. Interface fields are static final, but array
 * elements can still be changed.
 */
public interface AstroConstants {
    //Menu titles
    String[] menuTitles = new String[]{
            ">> AstroPlanner <<",
            ">> Инфо <<",
            ">> Выход <<"};

    //Life area titles
    String[] lifeAreaNames = new String[]{
            "Я, Внешний вид, Наружность",
            "Финансы, Имущество, Ресурсы",
            "Контакты, Общение",
            "Дом и семья",
            "Творчество, Любовь и Романтика, Дети",
            "Работа, Самочувствие",
            "Отношения, свадьба, диалог вдвоем",
            "Коммерческий риск, деньги других",
            "Путешествия, изучение",
            "Карьера, Имидж",
            "Друзья",
            "Спокойствие, отдых, подсознание"
    };

    //  Начало Зодиака - день месяца
    int[] zodiacStartDays = { 21, 21, 22, 22, 23, 24, 24, 24, 23, 22, 22, 22 };
    /**
     * Start month of each sign, 0-based as Calendar.MONTH: (i + 2) mod 12, so index 10 wraps to 0.
     */
    int[] zodiacStartMonths = { 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 0, 1 };
    //  Конец Зодиака - день месяца
    int[] zodiacEndDays = { 20, 21, 21, 22, 23, 23, 23, 22, 21, 21, 21, 20 };
    /**
     * End month of each sign, 0-based as Calendar.MONTH: (i + 3) mod 12, so index 9 wraps to 0.
     */
    int[] zodiacEndMonths = { 3, 4, 5, 6, 7, 8, 9, 10, 11, 0, 1, 2 };


    // Смещения домов (заполняет computeHouses)
    int[] houseOffsets = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /*
    Смещения 12 точек по контуру:
    начинается в (0, -60) и обходит контур до исходного положения.
    */

    int[] wheelOffsetX = {0, 20, 40, 60, 40, 20, 0, -20, -40, -60, -40, -20};
    /**
     * Points lie on a diamond of radius 60 in steps of 20. Each entry equals wheelOffsetX[(i + 9)
     * mod 12].
     */
    int[] wheelOffsetY = {-60, -40, -20, 0, 20, 40, 60, 40, 20, 0, -20, -40};

    //  Шаг позиции
    int[] stepX = {0, 8, 8, 0, 8, 8, 0, -8, -8, 0, -8, -8};
    int[] stepY = {0, -8, -8, 0, 8, 8, 0, 8, 8, 0, -8, -8};
    //  Знаки смещения по секторам
    int[] scrollOffsetX = { 4, 4, 4, -4, -4, -4, -4, -4, -4, 4, 4, 4 };
    /**
     * Each entry equals scrollOffsetX[(i + 9) mod 12]; for example, entry 3 takes scrollOffsetX[0] =
     * 4.
     */
    int[] scrollOffsetY = { 4, 4, 4, 4, 4, 4, -4, -4, -4, -4, -4, -4 };
}
