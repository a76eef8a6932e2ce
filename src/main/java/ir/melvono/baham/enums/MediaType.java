/*
 * Nine plain constants naming where media belongs, such as PostsMedia or ProfilePicture.
 */
package ir.melvono.baham.enums;

@SuppressWarnings("ALL")
public enum MediaType
    {
        PrivatesMedia,
        GroupsMedia,
        GroupsLogo,
        ChannelMedia,
        ChannelLogo,
        PostsMedia,
        CoversPicture,
        ProfilePicture,
        TicketsMedia

    }
