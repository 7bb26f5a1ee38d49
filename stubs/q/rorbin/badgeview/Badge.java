// Stand-in for BadgeView (q.rorbin.badgeview.Badge): the badge contract, chained.
package q.rorbin.badgeview;

public interface Badge {
    Badge setBadgeNumber(int badgeNumber);

    Badge setBadgePadding(float padding, boolean isDpValue);
}
