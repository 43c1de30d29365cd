package mapp.suntao.kr.msuntao;

/**
 * 네비게이션 메뉴 항목
 */
public class ListViewItem {

    // 아이콘 리소스
    private int icon;

    // 메뉴 이름
    private String name;

    /**
     * 생성자
     *
     * @param icon 아이콘 리소스 아이디
     * @param name 메뉴 이름
     */
    public ListViewItem(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
